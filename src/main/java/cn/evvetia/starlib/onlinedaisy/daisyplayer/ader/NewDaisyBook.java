/*
 * Declares how the local player walks one DAISY book. After openFromFile, every move shares one
 * current navigation point: section steps, a jump by index with goToNavPoint, or a lookup by SMIL
 * file and element. The selected heading level, raised and lowered by the two level methods,
 * filters the displayed headings and previousSection, and filters nextSection when asked to.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.ader;

import java.io.IOException;
import java.util.List;

/**
 * A DAISY book as the local player walks it: opened from its NCC or NCX file, a current navigation
 * point that moves by section or to a chosen heading, and a selected heading level that limits
 * the headings shown and the section steps.
 */
public interface NewDaisyBook {

	/**
	 * Opens the book from its ncc.html (DAISY 2.02) or .ncx (DAISY 3) file.
	 */
	void openFromFile(String filename) throws InvalidDaisyStructureException, IOException;

	String getTitle();

	/**
	 * The headings at or above the selected level, in book order.
	 */
	List<DaisyItem> getNavigationDisplay();

	/**
	 * The current navigation point.
	 */
	DaisyItem current();

	int getCurrentIndex();

	void goToNavPoint(int i);

	/**
	 * Moves to the next navigation point (with restrictToDepth, the next one at or above the
	 * selected level); false, without moving, at the end.
	 */
	boolean nextSection(Boolean restrictToDepth);

	/**
	 * Moves to the previous navigation point at or above the selected level; false, without
	 * moving, at the start.
	 */
	boolean previousSection();

	int incrementSelectedLevel();

	int decrementSelectedLevel();

	/**
	 * Moves to the navigation point that refers to this SMIL file and element.
	 */
	void adjustCurrentIndexfromSmil(String smilFile, String smilRef);
}
