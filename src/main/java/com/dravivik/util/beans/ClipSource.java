package com.dravivik.util.beans;

/**
 * The origin of clipped beans. The {@link ClipboardManager} reports each paste back to it, so that
 * a cut bean leaves its source only when it is pasted.
 */
public interface ClipSource {

	/** Clip action of a cut. */
	int CUT = 1;
	/** Clip action of a copy. */
	int COPY = 2;

	/** Returns the clip action the source declared, {@link #CUT} or {@link #COPY}. */
	int getClipAction();

	/** Returns true if the source supports the clip action. */
	boolean isClipActionSupported(int clipAction);

	/** Called when a clipped object was pasted with the clip action; on a cut the source removes it. */
	void objectTransferred(Object object, int clipAction);
}
