/*
 * Tests Check's SQL condition builder, its single-column lookups and its auto-numbering against
 * the shared test database, which is prepared once before any test. The merge cases show which
 * field/value pairs are dropped, how each value type is written and where a custom last operator
 * lands. The lookup cases show the fallback value each typed getter gives when no row matches. The
 * numbering case draws numbers from four threads at once and expects no repeats and no gaps.
 */
package welleria.Class;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.TestDB;

public class CheckTest {

	@BeforeClass
	public static void setUp() {
		TestDB.setUp();
	}

	@Test
	public void mergeSkipsNullAndBlankQuotesStringsOnlyAndPutsLastOperatorOnLastPair() {
		// The empty field name pairs with "x" and Name pairs with null; both pairs are expected to
		// vanish from the output. Only strings are quoted, booleans and ints are written bare, and
		// the quote in A'B is doubled.
		ArrayList<String> fields = new ArrayList<String>(Arrays.asList("Code", "", "Active", "Seq", "Name", "Date"));
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList("A'B", "x", true, 5, null, "2024-01-31"));
		// The ">=" takes the place of "=" only on the final pair that is emitted, here Date.
		assertEquals("Code = 'A''B' AND Active = true AND Seq = 5 AND Date >= '2024-01-31'",
				Check.mergeConditionsByGivenLastOperator(fields, values, ">="));
		assertEquals("Code = 'A''B' AND Active = true AND Seq = 5 AND Date = '2024-01-31'",
				Check.mergeConditions(fields, values));

		values.set(5, null); // a null last value drops the bound, the operator is not moved
		assertEquals("Code = 'A''B' AND Active = true AND Seq = 5",
				Check.mergeConditionsByGivenLastOperator(fields, values, "<"));
		// Null lists give an empty string rather than an exception.
		assertEquals("", Check.mergeConditionsByGivenLastOperator(null, null, ""));
	}

	@Test
	public void lookupsLowerCaseTablesReadHyphenatedColumnsAndGiveNullWithoutRow() {
		// Null fields and values give a lookup with no condition; the mixed-case table name and
		// the hyphenated column are both expected to resolve.
		assertEquals("en", Check.getStrFieldFromDB("System", null, null, "DefaultLocale-Language"));
		ArrayList<String> fields = new ArrayList<String>(Collections.singletonList("LoginName"));
		ArrayList<Object> values = new ArrayList<Object>(Collections.singletonList(TestDB.ADMIN));
		assertEquals("DC System Administrator", Check.getStrFieldFromDB("Staff", fields, values, "Name"));

		// No staff row has this login, so each typed lookup falls back: null for String, false for
		// boolean, 0 for int.
		values.set(0, "NOBODY");
		assertNull(Check.getStrFieldFromDB("Staff", fields, values, "Name"));
		assertEquals(false, Check.getBooleanFieldFromDB("Staff", fields, values, "Active"));
		assertEquals(0, Check.getIntFieldFromDB("Staff", fields, values, "SecurityLevel"));
	}

	@Test
	public void autoNumbersAreDistinctAndJournalNumbersStartAbove100() throws Exception {
		final Check check = new Check(TestDB.admin());
		// Key AN1 on WHJnl, with no prefix and width 0, starts at 101 and steps by one on each
		// call.
		assertEquals(101, check.getNextAutoNumber("AN1", "WHJnl", "", 0));
		assertEquals(102, check.getNextAutoNumber("AN1", "WHJnl", "", 0));
		int order = check.getNextAutoNumber("AN1", "Inv_Trf_AutoOrd", "TR", 8);
		// With width 8, the number is zero-padded so that prefix plus digits fill 8 characters: TR
		// plus 000001.
		assertEquals("TR000001", check.combine2Numbering(8, "TR", order));
		// "TR" plus "123" needs 5 characters, more than the width of 4, so null is returned.
		assertNull(check.combine2Numbering(4, "TR", 123));

		// Synchronized because four threads add to the list concurrently.
		final List<Integer> drawn = Collections.synchronizedList(new ArrayList<Integer>());
		Thread[] users = new Thread[4];
		for (int t = 0; t < users.length; t++) {
			users[t] = new Thread() {
				public void run() {
					for (int i = 0; i < 10; i++) {
						drawn.add(check.getNextAutoNumber("AN2", "WHJnl", "", 0));
					}
				}
			};
			users[t].start();
		}
		for (Thread user : users) {
			// Joining every thread before reading ensures all 40 draws are recorded.
			user.join();
		}
		// Key AN2 keeps a counter separate from AN1, so 40 distinct values spanning exactly 101 to
		// 140 means no duplicates or gaps under concurrent callers.
		Set<Integer> distinct = new HashSet<Integer>(drawn);
		assertEquals(40, distinct.size());
		assertTrue(Collections.min(distinct) == 101 && Collections.max(distinct) == 140);
	}
}
