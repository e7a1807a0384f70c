package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ItemCursorTest {

	/**
	 * The start time goes in width and the duration in height; ItemCursor reads them from those
	 * fields.
	 */
	private static MediaMetadata program(int start, int duration) {
		MediaMetadata p = new MediaMetadata();
		p.width = start;
		p.height = duration;
		return p;
	}

	@Test
	public void walksProgramsAndGapsUpToTheLimit() {
		MediaMetadata first = program(100, 100);
		MediaMetadata second = program(300, 100);
		// The program at 0 ends at 50, before the start of 150, so it is skipped. Each gap comes
		// back as null and moves the position up to the next program or to the limit.
		ItemCursor cursor = new ItemCursor(new MediaMetadata[] { program(0, 50), first, second }, 150, 500);

		assertSame(first, cursor.current());
		assertEquals(200, cursor.position);
		assertNull(cursor.current());
		assertEquals(300, cursor.position);
		assertSame(second, cursor.current());
		assertEquals(400, cursor.position);
		assertNull(cursor.current());
		assertEquals(500, cursor.position);
	}
}
