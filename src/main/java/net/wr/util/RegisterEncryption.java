/*
 * Turns a digit string into a scrambled form: getString appends the string's reverse to itself,
 * then replaceNum swaps each digit for a character drawn at random from that digit's table.
 * ConnectUtils applies them in that order to a phone number before sending it. Characters other
 * than 0 to 9 pass through replaceNum unchanged.
 */
package net.wr.util;

import java.util.Random;

public class RegisterEncryption {
	
	//	随机数加密
	public static char[] zero = {'a', '0', '1', '3', '6'};
	public static char[] one = {'b', 'k', '2', '4', '7'};
	public static  char[] two = {'c', 'l', 't', '5', '8'};
	public static  char[] three = {'d', 'm', 'u', 'B', '9'};
	public static  char[] four = {'e', 'n', 'v', 'C', 'I' };
	public static  char[] five = {'f', 'o', 'w', 'D', 'J', 'O'};
	public static  char[] six = {'g', 'p', 'x', 'E', 'K', 'P', 'T'};
	public static  char[] seven = {'h', 'q', 'y', 'F', 'L', 'Q', 'U', 'X'};
	public static  char[] eight = {'i', 'r', 'z', 'G', 'M', 'R', 'V', 'Y'};
	public static  char[] nine = {'j', 's', 'A', 'H', 'N', 'S', 'W', 'Z'};
	

	public static  Random random = new Random();
	/*取位间随机数
	 * 
	 * 
	 * 把一个数(对于数组来说就是数组长度-1)，传递进来，然后随机出一个位数。
	 * 比如，你传递进来的是9，则随机出来0-8之间的一个随机数。
	 *   return 随机出来的数字
	 * */
	public static int getRandom(int n) {
		int a = 0;
		// (n - 1 + 1) equals n, so the result is floor(random * n), in 0 to n-1; e.g. n = 4 gives
		// 0, 1, 2 or 3, and n = 0 gives 0.
		a = ( (int) (0 + Math.random() * (n - 1 + 1)));
		return a;
	}
//	电话号码加密		
	public static String getString(String NumStr) {
		// A null argument throws NullPointerException here.
		char[]Num_char = NumStr.toCharArray();
		char[] newCh = new char[Num_char.length];
		for (int i = 0; i < Num_char.length; i ++ ) {
			newCh[i] = Num_char[Num_char.length - 1 - i];
		}
		String Num_str = new String(newCh);
		
		// E.g. "138" gives "138" + "831" = "138831", so the output is always twice the input
		// length.
		String NewNum = NumStr + Num_str;
		return NewNum;
	}
//随机数加密
	public static String replaceNum(String before) {
		char[] Num_char = before.toCharArray();
		for (int i = 0; i < Num_char.length; i ++ ) {
			if (Num_char[i] == '0') {
				// Called with length - 1, so for zero (length 5) the index is 0 to 3 and the
				// choice comes from the first four entries; each table below works the same way.
				Num_char[i] = zero[getRandom(zero.length-1)];
			}
			else if (Num_char[i] == '1') {
				Num_char[i] = one[getRandom(one.length-1)];
			}
			else if (Num_char[i] == '2') {
				Num_char[i] = two[getRandom(two.length-1)];
			}
			else if (Num_char[i] == '3') {
				Num_char[i] = three[getRandom(three.length-1)];
			}
			else if (Num_char[i] == '4') {
				Num_char[i] = four[getRandom(four.length-1)];
			}
			else if (Num_char[i] == '5') {
				Num_char[i] = five[getRandom(five.length-1)];
			}
			else if (Num_char[i] == '6') {
				Num_char[i] = six[getRandom(six.length-1)];
			}
			else if (Num_char[i] == '7') {
				Num_char[i] = seven[getRandom(seven.length-1)];
			}
			else if (Num_char[i] == '8') {
				Num_char[i] = eight[getRandom(eight.length-1)];
			}
			else if (Num_char[i] == '9') {
				Num_char[i] = nine[getRandom(nine.length-1)];
			}
		}
		
		// The output has the same length as the input, and each digit is replaced independently,
		// so the same input can give a different result on each call.
		String after = new String(Num_char);
		
		return after;
	}
	
	
}
