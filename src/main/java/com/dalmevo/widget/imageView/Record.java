/*
 * Maps a horizontal position within a given width to an integer value from 2 to 10, where
 * positions nearer the outer edges of the left and right quarters get larger values.
 */
package com.dalmevo.widget.imageView;

/**
 * 返回角度偏移量
 */
public class Record {
	/**
	 * The left quarter is measured as distance from 0 and the right quarter as distance past
	 * three-quarters of the width, each cut into tenths of a quarter; for width 400 the quarter is
	 * 100, so secondlr 5 gives 10, 35 gives 7, and 395 (95 past 300) gives 10.
	 */
	public int getDegrees(float secondlr, float width) {
		int degrees = 2;
		float Hwidth1 = width / 4;
		float Hwidth2 = width * 3 / 4;

		if (secondlr < Hwidth1 / 10) {
			degrees = 10;
		} else if (secondlr < Hwidth1 / 5) {
			degrees = 9;
		} else if (secondlr < Hwidth1 * 3 / 10) {
			degrees = 8;
		} else if (secondlr < Hwidth1 * 2 / 5) {
			degrees = 7;
		} else if (secondlr < Hwidth1 * 5 / 10) {
			degrees = 6;
		} else if (secondlr < Hwidth1 * 3 / 5) {
			degrees = 5;
		} else if (secondlr < Hwidth1 * 7 / 10) {
			degrees = 4;
		} else if (secondlr < Hwidth1 * 4 / 5) {
			degrees = 3;
		} else if (secondlr < Hwidth1 * 9 / 10) {
			// Both of the last two tenths of the left quarter yield 2, so for width 400 any
			// secondlr from 80 up to 100 returns 2.
			degrees = 2;
		} else if (secondlr < Hwidth1) {
			degrees = 2;
		} else if ((secondlr - Hwidth2) > Hwidth1 * 9 / 10) {
			degrees = 10;
		} else if ((secondlr - Hwidth2) > Hwidth1 * 4 / 5) {
			degrees = 9;
		} else if ((secondlr - Hwidth2) > Hwidth1 * 7 / 10) {
			degrees = 8;
		} else if ((secondlr - Hwidth2) > Hwidth1 * 3 / 5) {
			degrees = 7;
		} else if ((secondlr - Hwidth2) > Hwidth1 * 5 / 10) {
			degrees = 6;
		} else if ((secondlr - Hwidth2) > Hwidth1 * 2 / 5) {
			degrees = 5;
		} else if ((secondlr - Hwidth2) > Hwidth1 * 3 / 10) {
			degrees = 4;
		} else if ((secondlr - Hwidth2) > Hwidth1 / 5) {
			degrees = 3;
		} else if ((secondlr - Hwidth2) > Hwidth1 / 10) {
			degrees = 2;
		} else {
			degrees = 10;
		}
		return degrees;
	}
}
