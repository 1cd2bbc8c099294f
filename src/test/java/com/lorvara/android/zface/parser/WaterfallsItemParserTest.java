/*
 * Checks WaterfallsItemParser. The category list keeps the order of the reply, and an error code
 * or a body that is not JSON gives an empty list, not null.
 */
package com.lorvara.android.zface.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WaterfallsItemParserTest {

	@SuppressWarnings("unchecked")
	private List<WaterfallsItemParser.WaterfallsItemModel> parse(String reply) {
		// The cast is needed because the declared result of parser is not the model list.
		return (List<WaterfallsItemParser.WaterfallsItemModel>) new WaterfallsItemParser().parser(reply);
	}

	@Test
	public void readsTheCategoriesInOrder() {
		List<WaterfallsItemParser.WaterfallsItemModel> list = parse("{\"Error\":{\"ErrorCode\":0,\"ErrorDetail\":\"\"},"
				+ "\"WaterfallItemList\":[{\"Id\":1,\"Name\":\"推荐\"},{\"Id\":7,\"Name\":\"美白\"}]}");
		assertEquals(2, list.size());
		assertEquals(1, list.get(0).id);
		assertEquals("推荐", list.get(0).name);
		assertEquals(7, list.get(1).id);
		assertEquals("美白", list.get(1).name);
	}

	@Test
	public void anErrorReplyGivesAnEmptyList() {
		// ErrorCode 1 empties the list even though the reply still carries an item.
		assertTrue(parse("{\"Error\":{\"ErrorCode\":1,\"ErrorDetail\":\"出错\"},"
				+ "\"WaterfallItemList\":[{\"Id\":1,\"Name\":\"推荐\"}]}").isEmpty());
		assertTrue(parse("<html>500</html>").isEmpty());
	}
}
