/*
 * Runs BaseParser's reply parsing through an empty anonymous subclass and checks the status and
 * error it sets.
 */
package com.lorvara.android.zface.parser;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseParserTest {

	private static BaseParser parse(String reply) {
		BaseParser p = new BaseParser() {
		};
		p.parser(reply);
		return p;
	}

	@Test
	public void statusComesFromTheReplyAndAnErrorObjectOverridesIt() {
		assertEquals(0, parse("{\"status\":0}").status);
		BaseParser refused = parse("{\"status\":2,\"error\":\"没有权限\"}");
		assertEquals(2, refused.status);
		assertEquals("没有权限", refused.error);
		// The ErrorCode inside an Error object wins over the top-level status: 5 over 0.
		assertEquals(5, parse("{\"status\":0,\"Error\":{\"ErrorCode\":5}}").status);
	}

	@Test
	public void aNonIntegerStateOrABodyThatIsNotJsonFailsTheParse() {
		BaseParser badState = parse("{\"status\":0,\"state\":\"ok\"}");
		// A state that is not an integer fails the parse with -1 and a fixed message; a body that
		// is not JSON also gives -1.
		assertEquals(-1, badState.status);
		assertEquals("服务器返回数据格式出错", badState.error);
		assertEquals(-1, parse("<html>500</html>").status);
	}
}
