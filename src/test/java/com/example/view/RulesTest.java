package com.example.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.inputmethodservice.Keyboard;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.nn.screenhelp.AppTest;
import com.nn.screenhelp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The rules beneath the jobs: file list, saved peers, menu and keyboard. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTest {
	static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void fileListSortsSelectsAndGoesBack() throws Exception {
		File root = Environment.getExternalStorageDirectory();
		new File(root, "b").mkdirs();
		for (String name : new String[] { "alpha", "Zeta", "empty" }) {
			try (FileOutputStream out = new FileOutputStream(new File(root, name))) {
				out.write(name.equals("empty") ? new byte[0] : name.getBytes());
			}
		}
		FileListActivity files = launch(FileListActivity.class, null);
		assertEquals(root.getAbsolutePath(), text(files, R.id.file_path));
		ListView list = (ListView) files.findViewById(R.id.file_list);
		String order = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			order += ((File) list.getAdapter().getItem(i)).getName() + " ";
		assertEquals("b Zeta alpha empty ", order);

		list.performItemClick(null, 2, 2);
		list.performItemClick(null, 3, 3); // empty: the selection stays
		assertEquals("alpha", text(files, R.id.tv_selectfile));
		assertEquals("5 Byts", text(files, R.id.tv_selectsize));

		list.performItemClick(null, 0, 0);
		assertEquals(new File(root, "b").getAbsolutePath(), text(files, R.id.file_path));
		files.findViewById(R.id.btn_back).performClick();
		assertEquals(root.getAbsolutePath(), text(files, R.id.file_path));
		list.performItemClick(null, 0, 0); // the selection stays where it was made

		files.findViewById(R.id.btn_confirm).performClick();
		assertEquals(FileListActivity.FILE_RESULT_CODE, shadowOf(files).getResultCode());
		assertEquals(root.getAbsolutePath() + "/alpha", shadowOf(files).getResultIntent().getStringExtra("file"));
	}

	@Test
	public void savedListKeepsItsLimitAndIntegerRows() {
		Context ctx = RuntimeEnvironment.getApplication();
		SharedPreferences sp = ctx.getSharedPreferences("NNScreen", 0);
		sp.edit().putString("list", "1\tA\tda\nbad\n3\tC\tdc\n").commit();
		SpinerPopWindow w = new SpinerPopWindow(ctx, null, null);
		assertEquals(2, w.m_data.size());
		assertEquals("3", w.m_data.get(1).get("idc"));
		assertEquals("C", w.getID(1));

		// a nickname stands for the id on screen, in memory only, and its row is not saved
		assertEquals(1, w.findID("C", "nick"));
		assertEquals("nick", w.getText(1));
		assertEquals("A", w.getText(0));
		w.SaveList();
		assertEquals("1\tA\tda\n", sp.getString("list", null));

		for (int i = 0; i < SpinerPopWindow.MAX_LIST; i++)
			w.addID(null, "10.0.0." + i, null);
		assertEquals(SpinerPopWindow.MAX_LIST, w.m_data.size());
		assertEquals("数量太多，第20条记录被删除", ShadowToast.getTextOfLatestToast());
		assertEquals("10.0.0.19", w.getID(0));
		assertEquals(-1, w.findID("A", null));
	}

	@Test
	public void menuRowsFollowTheConnectionAndMarkTheQuality() {
		PopMenu menu = new PopMenu();
		PopMenu.MyAdapter adapter = menu.new MyAdapter(main, 0);
		menu.initMenu(false, true, 1);
		assertEquals(5, adapter.getCount());
		menu.initMenu(true, false, 1);
		assertEquals(6, adapter.getCount());
		menu.initMenu(true, true, 3);
		assertEquals(8, adapter.getCount());
		for (int i = 0; i < 5; i++) {
			TextView row = (TextView) adapter.getView(i, null, null);
			assertEquals(i == 2, row.getText().toString().endsWith("√"));
		}
	}

	static String labels(Keyboard k, int... at) {
		String s = "";
		List<Keyboard.Key> keys = k.getKeys();
		for (int i : at)
			s += keys.get(i).label + "=" + keys.get(i).codes[0] + " ";
		return s;
	}

	@Test
	public void keyboardShiftAndModeSwitch() {
		KeyboardUtil.isnun = false;
		ChatActivity chat = launch(ChatActivity.class,
				new android.content.Intent().putExtra("id", "127.0.0.1:1").putExtra("user", "x"));
		KeyboardUtil kb = new KeyboardUtil(R.id.keyboard_view, chat, chat, null);
		Keyboard letters = kb.keyboardView.getKeyboard();
		String lower = labels(letters, 10, 19, 29, 30, 32);
		assertEquals("a=97 大写=-1 /=47 :=58 .=46 ", lower);
		kb.onChangeShift();
		String upper = "A=65 小写=-1 \\=92 ;=59 ,=44 ";
		assertEquals(upper, labels(kb.keyboardView.getKeyboard(), 10, 19, 29, 30, 32));
		kb.onChangeShift();
		assertEquals(lower, labels(letters, 10, 19, 29, 30, 32));

		kb.onChangeShift();
		kb.onChangeNum(); // to the symbols, leaving the letters lower case
		assertFalse(kb.isupper);
		assertEquals("1=49 ", labels(kb.keyboardView.getKeyboard(), 0));
		kb.onChangeShift();
		assertEquals("F1=57112 ", labels(kb.keyboardView.getKeyboard(), 0));
		kb.onChangeNum();
		assertTrue(kb.keyboardView.getKeyboard() == letters);
		assertEquals(lower, labels(letters, 10, 19, 29, 30, 32));
		kb.onChangeShift(); // back from the third page, shift makes the letters upper case
		assertEquals(upper, labels(letters, 10, 19, 29, 30, 32));
	}
}
