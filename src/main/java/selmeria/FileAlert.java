package selmeria;

/**
 *	File format alert. Tells the user why a sound file cannot be opened: it is not
 *	a WAVE or AIFF file, or its sample rate, number of channels, data format or
 *	sample size is not supported, or its length does not match its header.<br>
 *	The reason is worked out from the header values <code>IOStreamBase</code>
 *	read before it gave up, and shown in a modal <code>Alert</code>, so the
 *	constructor returns only after the user has closed it.
 */
	public final class	FileAlert {

	/**
	*	Header values as <code>IOStreamBase</code> reads them: big-endian "RIFF",
	*	"FORM", "WAVE", "AIFF" and "AIFC".
	*/
	private static final int	RIFF		= 0x52494646;
	private static final int	FORM		= 0x464F524D;
	private static final int	WAVE		= 0x57415645;
	private static final int	AIFF		= 0x41494646;
	private static final int	AIFC		= 0x41494643;
	/**
	*	AIFC compression types that <code>IOStreamBase</code> reads: "sowt", "twos",
	*	"fl32" and "FL32".
	*/
	private static final int	SOWT		= 0x736F7774;
	private static final int	TWOS		= 0x74776F73;
	private static final int	FL32		= 0x666C3332;
	private static final int	FL32_UPPER	= 0x464C3332;

	/**
	*	Construct and show the alert. The values are those of the file that failed;
	*	-1 stands for a value the header reading never reached.
	*	@param	controller	the owning Controller
	*	@param	appName	the application name
	*	@param	fileName	the name of the file
	*	@param	header1	the file's first four bytes ("RIFF" or "FORM")
	*	@param	header3	the file's third four bytes ("WAVE", "AIFF" or "AIFC")
	*	@param	tailBytes	the bytes left after the chunks, negative when the chunk lengths exceed the file
	*	@param	formatTag	the WAVE format tag, or the AIFC compression type
	*	@param	channels	the number of channels
	*	@param	sampleSize	the bits per sample
	*	@param	sampleRate	the sample rate in Hz
	*	@param	maxRate	the highest sample rate the application opens
	*/
	public				FileAlert(
								Controller controller,
								String appName,
								String fileName,
								int header1,
								int header3,
								long tailBytes,
								int formatTag,
								int channels,
								int sampleSize,
								int sampleRate,
								int maxRate) {
		boolean		wave;
		boolean		aifc;
		String		reason;

		wave = header1 == RIFF && header3 == WAVE;
		aifc = header1 == FORM && header3 == AIFC;

		// The reasons are tested in the order IOStreamBase tests the values, so the first
		// problem it met is the one reported. A channel count of -1 means the format chunk was
		// never read, which leaves only a damaged length.
		if (!wave && !aifc && !(header1 == FORM && header3 == AIFF)) {
			reason = Strings.getString(215);
		} else if (channels < 0) {
			reason = Strings.getString(211);
		} else if (sampleRate > maxRate) {
			reason = Strings.getString(209) + sampleRate + " Hz, " + appName + Strings.getString(210) + maxRate + " Hz";
		} else if (channels != 1 && channels != 2) {
			reason = Strings.getString(207) + channels;
		} else if (wave && formatTag != 1 && formatTag != 3) {
			// Tag 0 is also what IOStreamBase leaves for 24-bit data with an odd block alignment.
			reason = Strings.getString(206) + "0x" + Integer.toHexString(0x10000 | (formatTag & 0xFFFF)).substring(1).toUpperCase();
		} else if (sampleSize != 16 && sampleSize != 24 && sampleSize != 32 || wave && formatTag == 3 && sampleSize != 32) {
			reason = Strings.getString(208) + sampleSize;
		} else if (aifc && !((formatTag == SOWT || formatTag == TWOS) && channels == 2 && sampleSize == 16)
						&& !((formatTag == FL32 || formatTag == FL32_UPPER) && sampleSize == 32)) {
			// AIFC opens only stereo 16-bit "sowt" and "twos" data and 32-bit float data.
			reason = Strings.getString(206) + getTypeName(formatTag);
		} else {
			reason = Strings.getString(211);
		}
		new Alert(controller, fileName + Strings.getString(214) + reason, false);
		}

	/**
	*	Get the four characters of an AIFC compression type, e.g. "ulaw".
	*	@param	type	the compression type as read
	*	@return	the type's characters
	*/
	private static String		getTypeName(int type) {
		char[]		name = new char[4];

		for (int i = 0; i < 4; i++) {
			name[i] = (char)((type >>> (24 - 8 * i)) & 0xFF);
			if (name[i] < ' ' || name[i] > '~') name[i] = '?';
			}
		return new String(name);
		}
}
