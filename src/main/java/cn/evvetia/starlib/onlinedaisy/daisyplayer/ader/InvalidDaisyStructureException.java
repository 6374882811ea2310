/*
 * Checked exception with a message, declared by DaisyBookImplementation.openFromFile.
 */
package cn.evvetia.starlib.onlinedaisy.daisyplayer.ader;

@SuppressWarnings("serial")
public class InvalidDaisyStructureException extends Exception{

	public InvalidDaisyStructureException(String string) {
		super(string);
	}

}
