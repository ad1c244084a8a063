package com.dalvovel.chat.activity;

import static com.dalvovel.chat.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dalvovel.chat.AppContext;
import com.dalvovel.chat.Constant;
import com.dalvovel.chat.R;
import com.dalvovel.chat.TestSupport;
import com.dalvovel.chat.bean.ImgItem;
import com.dalvovel.chat.bean.NotifyItem;
import com.dalvovel.chat.bean.Trend;
import com.dalvovel.chat.domain.BlumCommentInfo;
import com.dalvovel.chat.fragment.HeartbeatListFragment;
import com.dalvovel.chat.utils.FileUtils;
import com.dalvovel.chat.utils.SmileUtils;
import com.dalvovel.chat.widget.PullRefreshListView;
import com.dalvovel.chat.widget.flingcard.SwipeFlingAdapterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Trends and photo comments: cards, posting, lists, comments, likes, who liked (J11-J15, J20, J21). */
@RunWith(RobolectricTestRunner.class)
public class TrendTest extends TestSupport {

	/**
	 * A writes the trends and photos; B views them.
	 */
	private static final String A = "13800000071", B = "13800000072";
	private String aId, bId;

	@Before
	public void setUp() {
		freshServer();
		setLocation(31.23, 121.47);
		// Picked pictures and local picture copies are written under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		aId = newUser(A, "甲").getString("id");
		bId = newUser(B, "乙").getString("id");
	}

	/** Lets the frames a test left queued run now rather than in the next test's set-up. */
	// J11, J15: B sees A's trends as cards, likes the top one with a right swipe and passes the next with a left one
	@Test
	public void cardsLikeRightPassLeft() throws Exception {
		Trend older = post("第一张卡片");
		Trend newer = post("第二张卡片");
		MainActivity main = trendTab(B);
		SwipeFlingAdapterView cards = (SwipeFlingAdapterView) main.findViewById(R.id.iv_photo);
		// The listener exists only once the top card is laid out, so both conditions are awaited.
		waitFor(() -> cards.getAdapter().getCount() == 2 && cards.getTopCardListener() != null);
		// The newer trend comes first.
		assertEquals(newer.getId(), ((Trend) cards.getAdapter().getItem(0)).getId());
		cards.getTopCardListener().selectRight();
		waitFor(() -> likers("/chat/wayward/like/page", "rxId", newer.getId()).contains(bId));
		// Lets the flung card leave so that the next one becomes item 0.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(older.getId(), ((Trend) cards.getAdapter().getItem(0)).getId());
		cards.getTopCardListener().selectLeft();
		waitFor(() -> cards.getAdapter().getCount() == 0);
		// A left swipe sends no like.
		assertTrue(likers("/chat/wayward/like/page", "rxId", older.getId()).isEmpty());
		// A hears of the like: a trend notice of type 2 + 4
		JSONArray notices = relay("/chat/wayward/notice/page", "userId", aId, "markId", "0", "opt", "1").getJSONArray("data");
		assertEquals(1, notices.size());
		assertEquals(6, notices.getJSONObject(0).getIntValue("type"));
	}

	// J11, J13: a like given in a tapped card's detail comes back (501) and sends that card right
	@Test
	public void likeInCardDetailSwipesCard() throws Exception {
		Trend t = post("点开看看");
		MainActivity main = trendTab(B);
		SwipeFlingAdapterView cards = (SwipeFlingAdapterView) main.findViewById(R.id.iv_photo);
		waitFor(() -> cards.getTopCardListener() != null);
		// Down and up at the same point count as a tap, which opens the detail for a result
		// instead of moving the card.
		touch(cards.getSelectedView(), MotionEvent.ACTION_DOWN, 100, 100);
		touch(cards.getSelectedView(), MotionEvent.ACTION_UP, 100, 100);
		ShadowActivity.IntentForResult toDetail = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(WaywardCommentActivity.TREND_REQUEST_CODE, toDetail.requestCode);
		// the system hands the started screen its own copy of the extras
		Trend card = (Trend) toDetail.intent.getSerializableExtra("trend");
		// The JSON round trip makes a separate Trend, so the detail can reach the card only
		// through the result intent.
		Intent copy = new Intent(toDetail.intent).putExtra("trend", JSON.parseObject(JSON.toJSONString(card), Trend.class));
		WaywardCommentActivity d = Robolectric.buildActivity(WaywardCommentActivity.class, copy).setup().get();
		d.findViewById(R.id.ll_opt_praise).performClick();
		waitFor(() -> "1".equals(text(d, R.id.tv_heartbeat_count)));
		d.findViewById(R.id.back).performClick();

		// The result goes back with the request's own intent; the liked card then leaves the deck.
		shadowOf(main).receiveResult(toDetail.intent, Activity.RESULT_OK, shadowOf(d).getResultIntent());
		waitFor(() -> cards.getAdapter().getCount() == 0);
		assertEquals(1, likers("/chat/wayward/like/page", "rxId", t.getId()).size());
	}

	// J11: a new-trend push marks the tab and the cards; "Ta的" shows the trends of those I follow and clears the mark
	@Test
	public void newTrendDotAndFollowedTrends() throws Exception {
		post("关注的人的任性");
		JSONObject c = newUser("13800000073", "丙");
		relay("/chat/wayward/add", "userId", c.getString("id"), "imgUrl", "chat/user/c.jpg", "imgDesc", "没关注的人");
		relay("/chat/attention/adddel", "userid", bId, "opt", "1", "buserid", aId);
		MainActivity main = trendTab(B);
		AppContext.getInstance().addNewTrend(); // as the push receiver does on a new trend
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_new_trend).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.unread_notify).getVisibility());
		SwipeFlingAdapterView cards = (SwipeFlingAdapterView) main.findViewById(R.id.iv_photo);
		// Before Ta的 is picked, both trends show, including the one by a user B does not follow.
		assertEquals(2, cards.getAdapter().getCount());
		main.findViewById(R.id.tab_2).performClick();
		// Only A's trend is left, since B follows A alone.
		waitFor(() -> cards.getAdapter().getCount() == 1);
		assertEquals("关注的人的任性", ((Trend) cards.getAdapter().getItem(0)).getImgDesc());
		assertEquals(View.GONE, main.findViewById(R.id.unread_notify).getVisibility());
		assertFalse(AppContext.getInstance().hasNewTrend());
	}

	// J12: A posts a picture trend from the cards tab: camera, crop, text, upload; it comes back as the top card
	@Test
	public void postTrendFromCards() throws Exception {
		MainActivity main = trendTab(A);
		main.findViewById(R.id.iv_active_fabu).performClick();
		Trend posted = postPicked(main, "今天很任性");
		SwipeFlingAdapterView cards = (SwipeFlingAdapterView) main.findViewById(R.id.iv_photo);
		waitFor(() -> cards.getAdapter().getCount() == 1);
		Trend top = (Trend) cards.getAdapter().getItem(0);
		assertEquals(posted.getId(), top.getId());
		assertEquals("今天很任性", top.getImgDesc());
		assertEquals(posted.getImgUrl(), top.getImgUrl());
	}

	// J14, J12: my empty list shows its empty picture; a trend posted from the list takes its place
	@Test
	public void emptyListShowsPostedTrend() throws Exception {
		login(A);
		TrendListActivity mine = Robolectric.buildActivity(TrendListActivity.class, new Intent().putExtra("title", "i 任性"))
				.setup().get();
		// The empty picture shows only after the first load answers.
		waitFor(() -> mine.findViewById(R.id.ic_null).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, list(mine).getVisibility());
		mine.findViewById(R.id.send).performClick();
		postPicked(mine, "列表里发的");
		// The posted trend replaces the empty picture without a reload.
		assertEquals(View.VISIBLE, list(mine).getVisibility());
		assertEquals(View.GONE, mine.findViewById(R.id.ic_null).getVisibility());
		assertEquals("列表里发的", text(row(list(mine), 0), R.id.tv_content));
	}

	// J13, J35: A's GIF opens as a page on its local copy; an emptied thread refreshes to none; after a reply to B the
	// next comment is A's own
	@Test
	public void gifDetailRefreshAndCommentAfterReply() throws Exception {
		String gif = "chat/user/" + aId + "/0a1bgif.jpg";
		int id = relay("/chat/wayward/add", "userId", aId, "imgUrl", gif, "imgDesc", "会动的").getIntValue("data");
		// The add answers an array whose first item is the new comment; its id is what gets
		// deleted below.
		String first = relay("/chat/wayward/comment/add", "lid", aId, "uid", bId, "rxId", "" + id, "commentText", "赞")
				.getJSONArray("data").getJSONObject(0).getString("id");
		login(A);
		WaywardCommentActivity d = detail(trend(id, aId));
		d.findViewById(R.id.blum_item).performClick();
		Intent web = shadowOf(d).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The expected local copy: every "gif" in the path becomes "gif0", so
		// "chat/user/7/0a1bgif.jpg" becomes "chat/user/7/0a1bgif0.jpg" before getAllFileName names
		// the file.
		assertEquals("/mnt/sdcard/" + Constant.CLIENT_IMG_PATH + "/" + FileUtils.getAllFileName(gif.replace("gif", "gif0")),
				Uri.parse(web.getStringExtra("url")).getPath());

		PullRefreshListView list = (PullRefreshListView) d.findViewById(R.id.lv_all_comment_list);
		// 3 is the header, the one comment and the footer.
		waitFor(() -> list.getAdapter().getCount() == 3);
		relay("/chat/wayward/del", "dataId", first); // B takes the comment back on his phone
		list.clickRefresh();
		waitFor(() -> "一楼到手，天下我有！".equals(text(d, R.id.pull_refresh_footer_text)));
		assertEquals(2, list.getCount()); // the list itself holds its header and footer alone, no row of the old comment

		relay("/chat/wayward/comment/add", "lid", aId, "uid", bId, "rxId", "" + id, "commentText", "再赞");
		list.clickRefresh();
		waitFor(() -> list.getAdapter().getCount() == 3);
		// Position 1 is the first comment, just past the header; clicking it makes the next send a
		// reply to B.
		list.performItemClick(null, 1, 0);
		send(d, "谢谢");
		// The reply target lasts for one send only, so this one is a plain comment with no 回复
		// prefix.
		send(d, "大家好");
		// The newest comment is row 0.
		assertEquals("大家好", text(row(list, 0), R.id.tv_comment));
	}

	// J13: B comments on A's trend, A replies to B, B deletes its own comment by swiping its row
	@Test
	public void commentReplyDelete() throws Exception {
		Trend t = post("来评论吧");
		login(B);
		WaywardCommentActivity d = detail(t);
		d.findViewById(R.id.iv_emoticons_normal).performClick();
		// A short run of the main looper lays out the face pager.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		GridView faces = (GridView) ((ViewPager) d.findViewById(R.id.vPager)).getChildAt(0).findViewById(R.id.gridview);
		// 21 items: 20 faces, plus the delete key at index 20.
		assertEquals(21, faces.getAdapter().getCount());
		faces.performItemClick(null, 0, 0);
		assertEquals(SmileUtils.ee_1, text(d, R.id.et_sendmessage));
		faces.performItemClick(null, 20, 0); // the delete key takes the whole face
		assertEquals("", text(d, R.id.et_sendmessage));
		send(d, "真好看");
		assertEquals("已有1条评论", text(d, R.id.tv_comment_count));

		login(A);
		WaywardCommentActivity mine = detail(t);
		ListView list = (ListView) mine.findViewById(R.id.lv_all_comment_list);
		// The header, B's comment and the footer.
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(null, 1, 0);
		assertEquals("回复乙", ((EditText) mine.findViewById(R.id.et_sendmessage)).getHint().toString());
		send(mine, "谢谢");
		// A reply shows as 回复<name>: before its text and counts as the second floor.
		assertEquals("回复乙:谢谢", text(row(list, 0), R.id.tv_comment));
		assertEquals("2楼", text(row(list, 0), R.id.tv_floor));

		login(B);
		WaywardCommentActivity again = detail(t);
		ListView rows = (ListView) again.findViewById(R.id.lv_all_comment_list);
		// The header, two comments and the footer.
		waitFor(() -> rows.getAdapter().getCount() == 4);
		// Row 0 is A's reply, which B may not delete.
		row(rows, 0).findViewById(R.id.holder).performClick();
		assertEquals("对不起，您无删除权限", lastToast());
		// Row 1 is B's own comment, the one it may delete.
		swipe(rows, 1);
		assertTrue(((com.dalvovel.chat.widget.SlideView) row(rows, 1)).isOpen());
		row(rows, 1).findViewById(R.id.holder).performClick();
		waitFor(() -> "删除评论成功！".equals(lastToast()));
		assertEquals("已有1条评论", text(again, R.id.tv_comment_count));
		// The server's count agrees with the screen.
		assertEquals(1, trend(t.getId(), aId).getCommentCount());
		// A heard of the comment, B of the reply
		assertEquals(7, relay("/chat/wayward/notice/page", "userId", aId, "markId", "0", "opt", "1")
				.getJSONArray("data").getJSONObject(0).getIntValue("type"));
		assertEquals(8, relay("/chat/wayward/notice/page", "userId", bId, "markId", "0", "opt", "1")
				.getJSONArray("data").getJSONObject(0).getIntValue("type"));
	}

	// J13, J20: an empty comment is refused with the code's message, on a trend and on a photo; the server refuses it too
	@Test
	public void emptyCommentRefused() throws Exception {
		Trend t = post("空评论");
		login(B);
		WaywardCommentActivity d = detail(t);
		// Refused on the client; nothing is sent.
		d.findViewById(R.id.btn_send).performClick();
		assertEquals("评论内容不能为空", lastToast());
		BlumCommentActivity photo = photoComments(photo());
		photo.findViewById(R.id.btn_send).performClick();
		assertEquals("评论内容不能为空", lastToast());
		JSONObject answer = relay("/chat/wayward/comment/add", "lid", aId, "uid", bId, "rxId", "" + t.getId(), "commentText", "");
		// The server refuses with state 2 and the same message.
		assertEquals(2, answer.getIntValue("state"));
		assertEquals("评论内容不能为空", answer.getString("message"));
	}

	// J14: A's list shows the trend with its counts, B's "参与任性" lists it; A deletes it, and its detail says it is gone
	@Test
	public void trendListAndDelete() throws Exception {
		Trend t = post("列表里的任性");
		// The like and the comment go in directly, so each count on A's list is 1.
		relay("/chat/wayward/like/add", "uid", bId, "lid", aId, "rxId", "" + t.getId(), "opt", "1");
		relay("/chat/wayward/comment/add", "lid", aId, "uid", bId, "rxId", "" + t.getId(), "commentText", "赞");
		login(B);
		TrendListActivity joined = trendList(new Intent().putExtra("title", "参与任性").putExtra("showChat", true));
		assertEquals("列表里的任性", text(row(list(joined), 0), R.id.tv_content));

		login(A);
		TrendListActivity mine = trendList(new Intent().putExtra("title", "i 任性"));
		ListView list = list(mine);
		assertEquals("1", text(row(list, 0), R.id.tv_heartbeat_count));
		assertEquals("已有1评论", text(row(list, 0), R.id.tv_comment_count));
		// The long-click position counts the header, so 1 is the first trend.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, 0), 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_ok).performClick();
		waitFor(() -> "删除成功".equals(lastToast()));
		assertEquals(0, relay("/chat/wayward/myWayWard/page", "userId", aId, "markId", "0").getJSONArray("data").size());

		// Opened on the deleted trend: loading more comments is what finds out it is gone.
		WaywardCommentActivity gone = Robolectric.buildActivity(WaywardCommentActivity.class,
				new Intent().putExtra("trend", t)).setup().get();
		gone.findViewById(R.id.pull_refresh_footer).performClick();
		waitFor(() -> "该任性已被用户删除，即将返回前一页".equals(lastToast()));
		// The screen finishes after a delay, within two seconds of the toast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(gone.isFinishing());
	}

	// J20, J15: B comments on and likes A's photo from the full-screen view, and the counts come back to it
	@Test
	public void photoCommentAndLike() throws Exception {
		ImgItem img = photo();
		login(B);
		ImageShowActivity show = imageShow(img, aId);
		show.findViewById(R.id.rlyt_comment).performClick();
		ShadowActivity.IntentForResult toComments = shadowOf(show).getNextStartedActivityForResult();
		BlumCommentActivity c = Robolectric.buildActivity(BlumCommentActivity.class, toComments.intent).setup().get();
		// Lets the screen's first loads answer before a comment is sent.
		settle();
		send(c, "这张好");
		assertEquals("已有1条评论", text(c, R.id.tv_comment_count));
		c.findViewById(R.id.iv_praise).performClick();
		waitFor(() -> "1".equals(text(c, R.id.tv_heartbeat_count)));
		c.findViewById(R.id.back).performClick();
		// Hands the comments screen's result back to the full-screen view, which takes its counts
		// from it.
		shadowOf(show).receiveResult(toComments.intent, 1, shadowOf(c).getResultIntent());
		assertEquals("1", text(show, R.id.tv_comment));
		assertEquals("1", text(show, R.id.tv_praise));
		// the server keeps both, and A heard of them
		JSONObject pic = relay("/chat/picture/detail", "uid", bId, "maxid", "0", "pid", "" + img.getId())
				.getJSONObject("data").getJSONObject("pic");
		assertEquals(1, pic.getIntValue("commentCount"));
		assertTrue(pic.getBooleanValue("alreadyLike"));
		// Two notices for A: the comment and the like.
		assertEquals(2, relay("/chat/picture/notice/page", "userid", aId, "maxid", "0", "opt", "1").getJSONArray("data").size());
	}

	// J15, J20: a like tapped with no network sends nothing: the full-screen view's like button still
	// answers a tap once the network is back, and the comments screen leaves no waiting dialog up
	@Test
	public void likeWithoutNetwork() throws Exception {
		ImgItem img = photo();
		login(B);
		ConnectivityManager cm = (ConnectivityManager) AppContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Kept so the network can be restored; a null active network stands for no connection.
		NetworkInfo online = cm.getActiveNetworkInfo();
		ImageShowActivity show = imageShow(img, aId);
		View praise = show.findViewById(R.id.rlyt_praise);
		shadowOf(cm).setActiveNetworkInfo(null);
		praise.performClick();
		// Lets any work the tap queued run before the toast is read.
		waitFor(() -> true);
		assertEquals(show.getString(R.string.network_unavailable), lastToast());
		shadowOf(cm).setActiveNetworkInfo(online);
		// A real down and up rather than performClick, so the view's own touch handling must still
		// accept the tap.
		touch(praise, MotionEvent.ACTION_DOWN, 5, 5);
		touch(praise, MotionEvent.ACTION_UP, 5, 5);
		waitFor(() -> "1".equals(text(show, R.id.tv_praise)));

		BlumCommentActivity c = photoComments(img);
		shadowOf(cm).setActiveNetworkInfo(null);
		c.findViewById(R.id.iv_praise).performClick();
		waitFor(() -> true);
		Dialog waiting = ShadowDialog.getLatestDialog();
		// A waiting dialog may never have been shown; if it was, it must be gone again.
		assertTrue(waiting == null || !waiting.isShowing());
		shadowOf(cm).setActiveNetworkInfo(online);
	}

	// J20: a pull after the photo's only comment was deleted elsewhere empties the list
	@Test
	public void photoCommentsPulledEmpty() throws Exception {
		ImgItem img = photo();
		relay("/chat/picture/comment/add", "lid", aId, "uid", bId, "cid", "" + img.getId(), "commenttext", "好看");
		login(A);
		BlumCommentActivity c = photoComments(img);
		PullRefreshListView list = (PullRefreshListView) c.findViewById(R.id.lv_all_comment_list);
		assertEquals("好看", text(row(list, 0), R.id.tv_comment));
		// Adapter item 1 is the first comment, item 0 being the header.
		relay("/chat/picture/del", "dataid", ((BlumCommentInfo) list.getAdapter().getItem(1)).getId(), "datatype", "1");
		list.clickRefresh();
		settle();
		// Called only for its layout pass, so the count is read after the list has redrawn.
		row(list, 0);
		assertEquals(list.getHeaderViewsCount() + list.getFooterViewsCount(), list.getCount());
		assertEquals("一楼到手，天下我有！", text(c, R.id.pull_refresh_footer_text));
	}

	// J21, J15: A's own trend and photo open who liked them instead of a like, and A sees B there
	@Test
	public void ownerSeesWhoLiked() throws Exception {
		Trend t = post("谁心动了");
		ImgItem img = photo();
		relay("/chat/wayward/like/add", "uid", bId, "lid", aId, "rxId", "" + t.getId(), "opt", "1");
		relay("/chat/picture/like/add", "uid", bId, "lid", aId, "cid", "" + img.getId(), "opt", "1");
		login(A);
		WaywardCommentActivity d = detail(t);
		d.findViewById(R.id.ll_opt_praise).performClick();
		// Type 1 opens the likers of a trend; type 0 opens those of a photo.
		assertEquals("乙", likersShown(shadowOf(d).getNextStartedActivity(), 1));

		ImageShowActivity show = imageShow(img, aId);
		show.findViewById(R.id.rlyt_praise).performClick();
		assertEquals("乙", likersShown(shadowOf(show).getNextStartedActivity(), 0));
	}

	// J20, J15: B's reply notice opens A's photo ready to answer, with B's like read from the server (IsLikeAsy)
	@Test
	public void replyNoticeOpensPhoto() throws Exception {
		String pid = "" + photo().getId();
		relay("/chat/picture/like/add", "uid", bId, "lid", aId, "cid", pid, "opt", "1");
		relay("/chat/picture/comment/add", "lid", aId, "uid", bId, "cid", pid, "commenttext", "好看");
		// replyUid makes this A's reply to B, which reaches B as the newest notice.
		relay("/chat/picture/comment/add", "lid", aId, "uid", aId, "replyUid", bId, "cid", pid, "commenttext", "谢谢");
		NotifyItem n = JSON.parseObject(relay("/chat/picture/notice/page", "userid", bId, "maxid", "0", "opt", "1")
				.getJSONArray("data").getJSONObject(0).toJSONString(), NotifyItem.class);
		assertEquals(4, n.type);
		assertEquals("谢谢", n.noticeText);
		login(B);
		// A bare activity to start the comments screen from.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		BlumCommentActivity.goToThere(host, n);
		BlumCommentActivity c = Robolectric.buildActivity(BlumCommentActivity.class, shadowOf(host).getNextStartedActivity())
				.setup().get();
		settle();
		assertEquals("回复：甲", ((EditText) c.findViewById(R.id.et_sendmessage)).getHint().toString());
		assertEquals("已有2条评论", text(c, R.id.tv_comment_count));
		// B's like shows although this screen never liked the photo.
		assertEquals("1", text(c, R.id.tv_heartbeat_count));
		send(c, "不客气");
		JSONObject answer = relay("/chat/picture/notice/page", "userid", aId, "maxid", "0", "opt", "1")
				.getJSONArray("data").getJSONObject(0);
		// B's answer reaches A as a notice of the same type.
		assertEquals(4, answer.getIntValue("type"));
		assertEquals("不客气", answer.getString("noticeText"));
	}

	// ---- helpers ----

	/** In the picture dialog the host opened: the gallery, the crop, then the text (too short first); the host gets the trend. */
	private Trend postPicked(Activity host, String text) throws Exception {
		// Request 0 is the gallery; the picked file's URI comes back as its result, then the crop
		// (2001) and the post screen follow in turn.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_local).performClick();
		ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(0, gallery.requestCode);
		File picked = new File(Environment.getExternalStorageDirectory(), "dalvovel/t.jpg");
		picked.getParentFile().mkdirs();
		// A real 40x40 JPEG on external storage stands in for the gallery's pick.
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(2001, crop.requestCode);
		// The crop answers with no data; RESULT_OK alone moves the host on.
		shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, null);
		ShadowActivity.IntentForResult toPost = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(UpDataTrendActivity.UpDataTrendCode, toPost.requestCode);

		UpDataTrendActivity up = Robolectric.buildActivity(UpDataTrendActivity.class, toPost.intent).setup().get();
		type(up, R.id.et_content, "好");
		up.findViewById(R.id.send).performClick();
		// One character is under the minimum of three, so this send is refused.
		assertEquals("内容应不少于3个字符", lastToast());
		type(up, R.id.et_content, text);
		up.findViewById(R.id.send).performClick();
		waitFor(up::isFinishing);
		Trend posted = (Trend) shadowOf(up).getResultIntent().getSerializableExtra("trend");
		assertTrue(posted.getImgUrl().startsWith("chat/user/" + aId + "/"));
		// The post screen's result goes back to the host as the system would deliver it.
		shadowOf(host).receiveResult(toPost.intent, Activity.RESULT_OK, shadowOf(up).getResultIntent());
		return posted;
	}

	/** A's trend on the server, as B sees it. */
	private Trend post(String text) throws Exception {
		// The text also names the picture file, so each trend gets its own image path.
		String id = relay("/chat/wayward/add", "userId", aId, "imgUrl", "chat/user/" + aId + "/" + text + ".jpg",
				"imgDesc", text).getString("data");
		return trend(Integer.parseInt(id), bId);
	}

	private static Trend trend(int id, String viewer) throws Exception {
		JSONObject t = relay("/chat/wayward/detail", "userId", viewer, "rxId", "" + id, "markId", "0")
				.getJSONObject("data").getJSONObject("wayWard");
		return JSON.parseObject(t.toJSONString(), Trend.class);
	}

	private ImgItem photo() throws Exception {
		JSONObject p = relay("/chat/img/addimg", "userid", aId, "imgurl", "chat/user/" + aId + "/p.jpg").getJSONObject("data");
		return new ImgItem(p.getIntValue("id"), p.getString("imgUrl"), 0, 0);
	}

	private static ArrayList<String> likers(String path, String key, int id) {
		// Checked exceptions become AssertionError so that callers, including the waitFor
		// conditions, need not declare them.
		try {
			ArrayList<String> uids = new ArrayList<String>();
			for (Object o : relay(path, key, "" + id, "minId", "0").getJSONArray("data")) {
				uids.add(((JSONObject) o).getString("uid"));
			}
			return uids;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static MainActivity trendTab(String phone) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class, login(phone)).setup().get();
		main.findViewById(R.id.btn_trend).performClick();
		waitFor(() -> true); // the tab is added, and starts its load, on the main looper
		// Then waits for the load the tab started.
		settle();
		return main;
	}

	private static WaywardCommentActivity detail(Trend t) {
		WaywardCommentActivity d = Robolectric.buildActivity(WaywardCommentActivity.class,
				new Intent().putExtra("trend", t)).setup().get();
		settle();
		return d;
	}

	private static ImageShowActivity imageShow(ImgItem img, String owner) {
		ArrayList<ImgItem> imgs = new ArrayList<ImgItem>();
		imgs.add(img);
		return Robolectric.buildActivity(ImageShowActivity.class, new Intent().putExtra("imglist", imgs)
				.putExtra("userid", Integer.parseInt(owner))).setup().get();
	}

	private BlumCommentActivity photoComments(ImgItem img) {
		BlumCommentActivity c = Robolectric.buildActivity(BlumCommentActivity.class, new Intent().putExtra("imgItem", img)
				.putExtra("lid", Integer.parseInt(aId))).setup().get();
		settle();
		return c;
	}

	private static TrendListActivity trendList(Intent intent) {
		TrendListActivity act = Robolectric.buildActivity(TrendListActivity.class, intent).setup().get();
		// More than the header and footer: at least one trend row has loaded.
		waitFor(() -> list(act).getCount() > 2);
		return act;
	}

	private static ListView list(TrendListActivity act) {
		return (ListView) act.findViewById(R.id.trend_lv);
	}

	/** Opens the likers screen the intent names and answers the first liker's name. */
	private static String likersShown(Intent intent, int type) {
		assertEquals(HeartbeatListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(type, intent.getIntExtra("type", 0));
		HeartbeatListActivity act = Robolectric.buildActivity(HeartbeatListActivity.class, intent).setup().get();
		HeartbeatListFragment f = (HeartbeatListFragment) act.getSupportFragmentManager()
				.findFragmentById(android.R.id.content);
		// The fragment fills likeItems in the background.
		waitFor(() -> f.likeItems.size() == 1);
		return f.likeItems.get(0).uName;
	}

	private static void send(Activity act, String text) {
		// Clears the toasts first, so a success toast left by an earlier send cannot end the wait.
		ShadowToast.reset();
		type(act, R.id.et_sendmessage, text);
		act.findViewById(R.id.btn_send).performClick();
		waitFor(() -> "评论或回复成功！".equals(lastToast()));
	}

	/** Waits until the background tasks started so far have answered (AsyncTask runs them one after another). */
	private static void settle() {
		// An array, because the task below can only capture an effectively final variable.
		boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	private static View row(ListView list, int i) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // a layout pass
		// Children exist only for visible rows: with one header, i of 2 and a first visible
		// position of 1, this reads child 2.
		return list.getChildAt(list.getHeaderViewsCount() + i - list.getFirstVisiblePosition());
	}

	/** Swipes a comment row to the left to show its delete button. */
	private static void swipe(ListView list, int i) {
		// Scrolls the row into view first, since row() only reaches visible children.
		list.setSelection(list.getHeaderViewsCount() + i);
		View r = row(list, i);
		swipeLeft(list, r);
	}

	private static String text(Activity act, int id) {
		return ((TextView) act.findViewById(id)).getText().toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
