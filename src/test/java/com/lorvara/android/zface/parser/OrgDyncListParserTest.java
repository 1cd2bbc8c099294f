/*
 * Checks that OrgDyncListParser removes line breaks and space markers from a news item's content.
 */
package com.lorvara.android.zface.parser;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OrgDyncListParserTest {

	@SuppressWarnings("unchecked")
	@Test
	public void theNewsTextComesWithoutSpaceMarkersAndLineBreaks() {
		List<OrgDyncListParser.OrgDyncListModel> list = (List<OrgDyncListParser.OrgDyncListModel>) new OrgDyncListParser()
				.parser("{\"status\":0,\"ItemList\":[{\"mid\":\"1\",\"hid\":\"2\",\"hicon\":\"\",\"title\":\"新春\",\"img\":\"\","
						+ "\"content\":\"第一行\r\n第二行nbsp;完\",\"createtime\":\"12-01\",\"hname\":\"北京美丽医院\","
						+ "\"yimin\":false,\"liuxue\":false,\"hwfc\":false,\"isRead\":1}]}");
		assertEquals(1, list.size());
		// Both the \r\n and the text nbsp; are removed, leaving 第一行, 第二行 and 完 joined.
		assertEquals("第一行第二行完", list.get(0).content);
	}
}
