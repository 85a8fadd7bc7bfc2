import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The record store rules the save rests on: every failure is a return value (a missing store or
 * record), and a record written is read back.
 */
public class RecordStoreTest {
	@Test
	public void failuresAreValuesAndRecordsRoundTrip() throws Exception {
		GameDriver.start();
		assertFalse(RecordStoreUtil.recordStoreExists("none"));
		assertEquals(-1, RecordStoreUtil.getRecordCount("none"));
		assertEquals(-1, RecordStoreUtil.addRecord("none", new byte[] {1}));
		assertFalse(RecordStoreUtil.setRecord("none", 1, new byte[] {1}));
		assertArrayEquals(new byte[] {-1}, RecordStoreUtil.readRecord("none", 1));

		assertTrue(RecordStoreUtil.createRecordStore("store"));
		assertTrue(RecordStoreUtil.recordStoreExists("store"));
		assertEquals(0, RecordStoreUtil.getRecordCount("store"));
		assertEquals(1, RecordStoreUtil.addRecord("store", new byte[] {4, 5}));
		assertTrue(RecordStoreUtil.setRecord("store", 1, new byte[] {6}));
		assertArrayEquals(new byte[] {6}, RecordStoreUtil.readRecord("store", 1));
		assertFalse(RecordStoreUtil.setRecord("store", 2, new byte[] {7}));
		assertArrayEquals(new byte[] {-1}, RecordStoreUtil.readRecord("store", 2));
	}
}
