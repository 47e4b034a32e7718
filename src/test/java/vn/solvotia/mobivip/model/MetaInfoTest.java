/*
 * Parses a fixed meta JSON with MetaInfo.valueOf and reads back each list and lookup it offers. A
 * second test renames one key to show that a single missing list makes the whole result null.
 */
package vn.solvotia.mobivip.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MetaInfo from the server's meta JSON (the shape default/meta sends). */
@RunWith(RobolectricTestRunner.class)
public class MetaInfoTest {
	/**
	 * Two cities, one with enabled 1 and coordinates and one with enabled 0 and none, each with
	 * its own districts, plus one-item lists of shifts, place types, sort types and purposes.
	 */
	static final String META = "{\"error_code\":0,\"version\":3,"
			+ "\"cities\":{\"count\":2,\"default\":{\"id\":79,\"name\":\"Hồ Chí Minh\",\"latitude\":10.77,\"longitude\":106.7},"
			+ "\"items\":[{\"id\":79,\"name\":\"Hồ Chí Minh\",\"enabled\":1,\"latitude\":10.77,\"longitude\":106.7,"
			+ "\"districts\":{\"count\":2,\"items\":[{\"id\":760,\"name\":\"Quận 1\"},{\"id\":761,\"name\":\"Quận 3\"}]}},"
			+ "{\"id\":48,\"name\":\"Đà Nẵng\",\"enabled\":0,\"districts\":{\"count\":1,\"items\":[{\"id\":490,\"name\":\"Hải Châu\"}]}}]},"
			+ "\"shifts\":{\"count\":1,\"items\":[{\"id\":1,\"name\":\"Buổi sáng\"}]},"
			+ "\"typesofplace\":{\"count\":1,\"items\":[{\"id\":2,\"name\":\"Quán cà phê\"}]},"
			+ "\"sorttypes\":{\"count\":1,\"items\":[{\"id\":1,\"name\":\"Gần nhất\",\"icon\":\"http://media.example/near.png\"}]},"
			+ "\"purposes\":{\"count\":1,\"items\":[{\"id\":5,\"name\":\"Hẹn hò\"}]}}";

	@Test
	public void parsesCitiesDistrictsAndLists() {
		MetaInfo meta = MetaInfo.valueOf(META);

		assertEquals(3, meta.getVersion());
		assertEquals(2, meta.getFullCityList().size());
		// Both cities appear in the full list but only one in getCityList; in the JSON the two
		// differ in enabled (1 and 0) and in having coordinates.
		assertEquals(1, meta.getCityList().size());
		assertEquals(79, meta.getDefaultCity().getId());
		assertEquals("Quận 3", meta.getDistrictById(79, 761).getName());
		// District 761 belongs to city 79, so looking it up under city 48 finds nothing.
		assertNull(meta.getDistrictById(48, 761));
		// Numeric ids come back as string values, so shift id 1 reads as "1".
		assertEquals("1", meta.getTimeOpen().get(0).getValue());
		assertEquals("Quán cà phê", meta.getTypesOfplaceList().get(0).getText());
		assertEquals("http://media.example/near.png", meta.getSortTypeList().get(0).getIcon());
		assertEquals("5", meta.getPurposeList().get(0).getValue());
	}

	@Test
	public void aMissingListGivesNull() {
		// Renaming shifts to shift leaves everything else intact, yet valueOf returns null instead
		// of a partial MetaInfo.
		assertNull(MetaInfo.valueOf(META.replace("\"shifts\"", "\"shift\"")));
	}
}
