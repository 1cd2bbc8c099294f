/*
 * Covers the fourth tab's experts list: paging, the city filter, keyword search, an expert's page
 * with cases, and the assessment form with its validation and storage. seed() builds thirteen
 * experts with one shared item and one hospital. experts() starts the back end and the app and
 * opens the tab, and the rows helper reads how many experts the list adapter holds. Network-error
 * tests check that a progress dialog is gone after a failure, and refusal tests check the pull
 * header's text once a reply has been handled.
 */
package com.lorvara.android.zface;

import static org.junit.Assert.*;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabWidget;
import android.widget.TextView;

import com.lorvara.android.zface.server.BackEnd;

/** The experts tab and its search, an expert's page and the assessment form. */
public class Tab4ExpertTest extends Tab2Base {

	/** 13 experts: 王丽 and 专家2..专家11 in 北京, 专家12 and 专家13 in 上海; 王丽 has two cases. */
	static String seed() {
		StringBuilder s = new StringBuilder("{\"cities\":[{\"province\":\"北京\"},{\"province\":\"上海\"}],"
				+ "\"items\":[{\"ItemId\":1,\"ItemName\":\"双眼皮\",\"ItemImage\":\"\",\"Flag\":1}],"
				+ "\"hospitals\":[{\"Id\":1,\"ShowName\":\"北京美丽整形医院\"}],\"cases\":["
				+ "{\"Id\":1,\"ExpertId\":1,\"CaseName\":\"全切双眼皮\",\"CaseImage\":\"\",\"Introduce\":\"术后一月\"},"
				+ "{\"Id\":2,\"ExpertId\":1,\"CaseName\":\"眼袋修复\",\"CaseImage\":\"\",\"Introduce\":\"术后三月\"}],\"experts\":[");
		// Ids run 1 to 13, and only Id 1 has SkillsDomain 眼部整形, so a search for 眼部 matches one
		// expert while 专家 matches the twelve others.
		for (int i = 1; i <= 13; i++)
			s.append(i > 1 ? "," : "").append("{\"Id\":").append(i).append(",\"ExpertName\":\"")
					.append(i == 1 ? "王丽" : "专家" + i).append("\",\"ImageUrl\":\"\",\"SkillsDomain\":\"")
					.append(i == 1 ? "眼部整形" : "面部").append("\",\"HospitalId\":1,\"City\":\"")
					.append(i <= 11 ? "北京" : "上海").append("\",\"ItemIds\":[1],\"Introduce\":\"简介\"}");
		return s.append("]}").toString();
	}

	private View experts() throws Exception {
		startBackEnd(seed());
		startMain();
		((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
		settle();
		return activity.findViewById(R.id.tab4);
	}

	private static int rows(View screen) {
		// The adapter counts one row beyond the experts, so it is subtracted: ten experts give a
		// count of 11 and rows returns 10.
		return ((ListView) screen.findViewById(R.id.listView1)).getAdapter().getCount() - 1;
	}

	private static boolean progressShown() {
		// Lets queued main-looper work run for up to a second before the latest dialog is read, so
		// a dialog dismissed by then reads as not showing.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Dialog d = ShadowDialog.getLatestDialog();
		return d instanceof ProgressDialog && d.isShowing();
	}

	private void search(View screen, String keyword) {
		EditText edit = (EditText) screen.findViewById(R.id.edtSearch);
		edit.setText(keyword);
		// The search is fired as the keyboard's search action, not by a button.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		settle();
	}

	@Test
	public void theExpertsListPagesAndAFilterNarrowsIt() throws Exception {
		View tab = experts();
		ListView list = (ListView) tab.findViewById(R.id.listView1);
		// The first page holds 10 of the 13 experts, and scrolling to the end loads the remaining
		// 3.
		assertEquals(10, rows(tab));
		assertEquals("王丽", texts(tab).get(3));
		scrollToEnd(list);
		assertEquals(13, rows(tab));

		((Spinner) tab.findViewById(R.id.spinnerCity)).setSelection(1);
		settle();
		assertEquals(10, rows(tab));
		scrollToEnd(list);
		assertEquals(11, rows(tab));
		assertNull(byText(tab, "专家12"));
	}

	@Test
	public void aKeywordSearchFindsAnExpertAndStartsOnItsFirstPage() throws Exception {
		View tab = experts();
		clickMenu(tab);
		View screen = top();
		search(screen, "专家");
		// 专家 matches twelve names, and the result starts on its first page of 10.
		assertEquals(10, rows(screen));
		search(screen, "眼部");
		assertEquals(1, rows(screen));
		assertNotNull(byText(screen, "王丽"));
	}

	/** 王丽's page, from the experts list. */
	private View firstExpert(View tab) {
		ListView list = (ListView) tab.findViewById(R.id.listView1);
		// Position 1 is the first expert's row, which opens that expert's page.
		list.performItemClick(list.getChildAt(1), 1, 0);
		settle();
		return top();
	}

	private View commit(View form, String question, String phone) {
		((EditText) form.findViewById(R.id.edtContent)).setText(question);
		((EditText) form.findViewById(R.id.edtPhone)).setText(phone);
		form.findViewById(R.id.btnCommit).performClick();
		settle();
		return top();
	}

	@Test
	public void anExpertsPageShowsItsCasesAndAnAssessmentIsStored() throws Exception {
		View tab = experts();
		View page = firstExpert(tab);
		List<String> shown = texts(page);
		assertTrue(shown.toString(), shown.containsAll(Arrays.asList("王丽", "北京美丽整形医院", "全切双眼皮", "眼袋修复")));
		// Each case appears once on the page, not repeated.
		assertEquals(1, Collections.frequency(shown, "全切双眼皮"));

		page.findViewById(R.id.dakaBtn).performClick();
		settle();
		View form = top();
		assertNotNull(byText(form, "我是王丽。感谢您对我的信任，"));
		// The photo's bytes are kept to compare with the file the back end stores.
		byte[] png = takePhoto(form.findViewById(R.id.imgTakePic));
		assertEquals(View.VISIBLE, form.findViewById(R.id.exMImage1).getVisibility());

		int before = sent("/androidv21/GetExpertList2.ashx").size();
		// Submitting closes the form and returns to the expert's page.
		assertSame(page, commit(form, "想让眼睛更自然", "13800138000"));
		JSONObject stored = backEnd.rows("assessments").get(0);
		assertEquals("想让眼睛更自然", stored.getString("Question"));
		assertEquals("13800138000", stored.getString("Mobile"));
		// The commit helper sets only the question and the phone, so 随时 is the form's default
		// contact time.
		assertEquals("随时", stored.getString("ContactTime"));
		assertEquals(1, stored.getInt("ExpertId"));
		assertArrayEquals(png, backEnd.file(stored.getString("Picture")));
		// A successful assessment also writes a gold log under rule 6 worth 100.
		assertEquals(100, backEnd.where("goldlogs", "ruleId", 6).get(0).getInt("goldNum"));
		// the experts list asked again from its first page
		List<BackEnd.Req> asked = sent("/androidv21/GetExpertList2.ashx");
		assertTrue(asked.size() > before);
		// The latest list request asks for page 1, and the list is back to its first 10 rows.
		assertEquals("1", asked.get(asked.size() - 1).p("pageNumber"));
		assertEquals(10, rows(tab));
	}

	@Test
	public void theAssessmentNeedsAQuestionAPhoneAndTheServersYes() throws Exception {
		firstExpert(experts()).findViewById(R.id.dakaBtn).performClick();
		settle();
		View form = top();
		commit(form, "", "13800138000");
		assertEquals("请输入自己不满意的地方", ShadowToast.getTextOfLatestToast());
		// This number has ten digits and is refused.
		commit(form, "想让眼睛更自然", "1380013800");
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// With the expert deleted the back end refuses: the form stays open, and neither an
		// assessment nor a gold log is stored.
		backEnd.delete("experts", "Id", 1);
		assertSame(form, commit(form, "想让眼睛更自然", "13800138000"));
		assertEquals("experts 1 不存在", ShadowToast.getTextOfLatestToast());
		assertTrue(backEnd.rows("assessments").isEmpty());
		assertTrue(backEnd.where("goldlogs", "ruleId", 6).isEmpty());
	}

	@Test
	public void aNetworkErrorTakesTheProgressDialogDown() throws Exception {
		View tab = experts();
		BackEnd.Handler down = new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				throw new IOException("down");
			}
		};
		backEnd.on("/androidv21/GetExpertList2.ashx", down);
		backEnd.on("/androidv20/GetExpertCaseList.ashx", down);
		((Spinner) tab.findViewById(R.id.spinnerCity)).setSelection(2);
		settle();
		assertFalse(progressShown());
		// The expert page's case list fails too, and its dialog must also be gone.
		firstExpert(tab);
		assertFalse(progressShown());
	}

	@Test
	public void refusedRepliesEndAPullAndAreNotAskedForAgain() throws Exception {
		startBackEnd(seed());
		BackEnd.Handler refuse = new BackEnd.Handler() {
			public Object handle(BackEnd.Req r) throws Exception {
				throw new BackEnd.Refused(1, "系统维护中");
			}
		};
		// Every item-list request is refused from the start.
		backEnd.on("/androidv21/GetFirstPageItemList.ashx", refuse);
		startMain();
		((TabWidget) activity.findViewById(android.R.id.tabs)).getChildTabViewAt(3).performClick();
		settle();
		// once by 咨询's grid, once by the experts' item spinner
		assertEquals(2, sent("/androidv21/GetFirstPageItemList.ashx").size());

		View tab = activity.findViewById(R.id.tab4);
		backEnd.on("/androidv21/GetExpertList2.ashx", refuse);
		backEnd.on("/androidv20/GetExpertList.ashx", refuse);
		// After a refused reply the pull header returns to its idle text.
		assertEquals("下拉可以刷新", pulled(tab));
		// The search screen opened from the menu behaves the same way.
		clickMenu(tab);
		assertEquals("下拉可以刷新", pulled(top()));
	}

	/** What the list's pull header says once a pull from the list's top has had its reply. */
	private CharSequence pulled(View screen) {
		ListView list = (ListView) screen.findViewById(R.id.listView1);
		// The list is moved to its top first, where a pull can start a refresh.
		list.setSelection(0);
		pull(list);
		return ((TextView) list.findViewById(R.id.head_tipsTextView)).getText();
	}
}
