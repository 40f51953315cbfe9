/*
 * STAND-IN FOR A SOUND DEVICE. Not part of the product: these machines have no sound output, so
 * this Java Sound mixer provider offers one output device (StandInMixer) that plays into a WAVE
 * file. It is on the test class path and on the class path of the README's start command only.
 */
package standin.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

public final class StandInMixerProvider extends MixerProvider
{
	public Mixer.Info[] getMixerInfo()
	{
		return new Mixer.Info[] { StandInMixer.INFO };
	}

	public Mixer getMixer(Mixer.Info info)
	{
		if (info == null || info.equals(StandInMixer.INFO))
			return StandInMixer.getInstance();
		throw new IllegalArgumentException("not a stand-in mixer: " + info);
	}
}
