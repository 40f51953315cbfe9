package selmeria;

import java.awt.Component;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.io.File;
import java.util.List;

/**
 *	Drag and drop of files onto a component. While files are dragged over the
 *	component the listener is told whether the drag carries files; when they are
 *	dropped it receives them.
 */
public final class FileDrop
	implements DropTargetListener {

	/**
	*	Receiver of the drag state and of the dropped files.
	*/
	public interface Listener {

		/**
		*	Files are dragged over the component or have left it.
		*	@param	dragged	true while a drag carrying files is over the component
		*/
		void filesDragged(boolean dragged);

		/**
		*	Files were dropped on the component.
		*	@param	files	the dropped files
		*/
		void filesDropped(File[] files);
	}

	/**
	*	The receiver of drag and drop events
	*/
	private Listener		mListener;

	/**
	*	Make a component a drop target for files.
	*	@param	component	the component files are dropped on
	*	@param	listener	the receiver of the drag state and the files
	*/
	public FileDrop(Component component, Listener listener) {

		mListener = listener;
		// The DropTarget sets itself as the component's drop target.
		new DropTarget(component, DnDConstants.ACTION_COPY_OR_MOVE, this, true);
	}

	// DropTargetListener methods

	public final void dragEnter(DropTargetDragEvent event) {

		mListener.filesDragged(checkDrag(event));
	}

	public final void dragOver(DropTargetDragEvent event) {

		checkDrag(event);
	}

	public final void dropActionChanged(DropTargetDragEvent event) {

		checkDrag(event);
	}

	public final void dragExit(DropTargetEvent event) {

		mListener.filesDragged(false);
	}

	public final void drop(DropTargetDropEvent event) {

		File[] files = null;

		mListener.filesDragged(false);

		if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

			event.acceptDrop(DnDConstants.ACTION_COPY);

			try {
				List<?> list = (List<?>)event.getTransferable().getTransferData(DataFlavor.javaFileListFlavor);

				files = list.toArray(new File[list.size()]);
			}
			catch (Exception ex) {
			}
			event.dropComplete(files != null);
		}
		else {

			event.rejectDrop();
		}

		// The drop is completed first: opening the files may show modal dialogs.
		if (files != null) {

			mListener.filesDropped(files);
		}
	}

	/**
	*	Accept a drag that carries files, reject any other.
	*	@param	event	the drag event
	*	@return	true if the drag carries files
	*/
	private boolean checkDrag(DropTargetDragEvent event) {

		if (event.isDataFlavorSupported(DataFlavor.javaFileListFlavor)) {

			event.acceptDrag(DnDConstants.ACTION_COPY);
			return true;
		}
		event.rejectDrag();
		return false;
	}
}
