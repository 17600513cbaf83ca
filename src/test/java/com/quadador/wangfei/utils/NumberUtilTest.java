/*
 * Plain JUnit tests, with no Android runtime, for NumberUtil's input checks and masks. They cover
 * phone, e-mail, ID card, name, length and letters-and-digits checks, masking of phone and ID
 * numbers, and comparison of dates written with or without leading zeros.
 */
package com.quadador.wangfei.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class NumberUtilTest {

	@Test
	public void phoneAndEmailChecks() {
		assertTrue(NumberUtil.checkCellPhone("13812345678"));
		// An 11-digit number beginning 12 fails, and so does a 10-digit number beginning 13.
		assertFalse(NumberUtil.checkCellPhone("12812345678"));
		assertFalse(NumberUtil.checkCellPhone("1381234567"));
		assertTrue(NumberUtil.checkEmail("rider@bus.cn"));
		assertFalse(NumberUtil.checkEmail("rider@bus"));
	}

	@Test
	public void idCardNeedsItsCheckCharacter() {
		// The 18-digit number passes with its X check character and fails once that character is
		// changed to 1. The 15-digit form passes, while 14 digits fail.
		assertTrue(NumberUtil.checkIdCard("11010519491231002X"));
		assertFalse(NumberUtil.checkIdCard("110105194912310021"));
		assertTrue(NumberUtil.checkIdCard("110105491231002"));
		assertFalse(NumberUtil.checkIdCard("11010549123100"));
	}

	@Test
	public void namesLengthsAndLetters() {
		// With 2 as the second argument, two Chinese characters pass, one fails, and Latin letters
		// fail.
		assertTrue(NumberUtil.checkUsername("张三", 2));
		assertFalse(NumberUtil.checkUsername("张", 2));
		assertFalse(NumberUtil.checkUsername("Zhang", 2));
		assertTrue(NumberUtil.checklength("abcdef", 6));
		assertFalse(NumberUtil.checklength("abcde", 6));
		assertTrue(NumberUtil.checkNumANDletters("abc123"));
		assertFalse(NumberUtil.checkNumANDletters("abc 123"));
	}

	@Test
	public void hidingAndDates() {
		// The phone keeps its first three and last four digits; the ID keeps its first four and
		// last four characters. compareDate gives 1 when the first date is later and -1 when it is
		// earlier, whatever the zero padding.
		assertEquals("138****5678", NumberUtil.phoneHidden("13812345678"));
		assertEquals("1101**********002X", NumberUtil.IDHidden("11010519491231002X"));
		assertEquals(1, NumberUtil.compareDate("2024-3-8", "2024-03-07"));
		assertEquals(-1, NumberUtil.compareDate("2024-03-06", "2024-3-7"));
	}
}
