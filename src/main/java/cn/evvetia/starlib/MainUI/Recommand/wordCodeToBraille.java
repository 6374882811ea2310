/*
 * Holds two public static string tables of 63 entries each. No method here reads or changes them,
 * so callers use the arrays directly.
 */
package cn.evvetia.starlib.MainUI.Recommand;

public class wordCodeToBraille {

	/**
	 * 构造函数
	 */
	public wordCodeToBraille() {

	}

	public void init_braille_table() {
		
	}
	
    public static String[] arrBraille = {"\ue234", "\ue235", "\ue236", "\ue237", "\ue238", "\ue239", "\ue23a", "\ue23b",
			"\ue23c", "\ue23d", "\ue23e", "\ue23f", "\ue240", "\ue241", "\ue242", "\ue243", "\ue244", "\ue245",
			"\ue246", "\ue247", "\ue248", "\ue249", "\ue24a", "\ue24b", "\ue24c", "\ue24d", "\ue24e", "\ue24f",
			"\ue250", "\ue251", "\ue252", "\ue253", "\ue254", "\ue255", "\ue256", "\ue257", "\ue258", "\ue259",
			"\ue25a", "\ue25b", "\ue25c", "\ue25d", "\ue25e", "\ue25f", "\ue260", "\ue261", "\ue262", "\ue263",
			"\ue264", "\ue265", "\ue266", "\ue267", "\ue268", "\ue269", "\ue26a", "\ue26b", "\ue26c", "\ue26d",
			"\ue26e", "\ue26f", "\ue270", "\ue271", "\ue272"};
	
	/**
	 * Lists every non-empty combination of the digits 1 to 6 in binary counting order. Entry i
	 * contains digit k when bit k-1 of i+1 is set. For example, index 4 gives 5 = 101 in binary,
	 * which is "13", and index 62 gives "123456".
	 */
	public static String[] arrPoint = {"1", "2", "12", "3", "13", "23", "123", "4", "14",
			"24", "124", "34", "134", "234", "1234", "5", "15", "25", "125", "35", "135", "235", "1235", "45",
			"145", "245", "1245", "345", "1345", "2345", "12345", "6", "16", "26", "126", "36", "136",
			"236", "1236", "46", "146", "246", "1246","346", "1346", "2346", "12346", "56",
			"156", "256", "1256", "356", "1356", "2356", "12356", "456", "1456", "2456", "12456",
			"3456", "13456", "23456", "123456"};
	
}
