/*
 * Wraps a KeyboardView with three layouts: a letter page k1 and two symbol pages, k2 and k3. ntype
 * chooses both the view id and which set of XML layouts is loaded. isnun is static, so letter or
 * symbol mode carries over to the next instance, while isupper belongs to each instance and starts
 * false. onChangeNum switches between letters and symbols, and onChangeShift flips the case of the
 * letters or swaps the two symbol pages. Upper case is made by rewriting k1's key codes and labels
 * in place rather than by loading another layout.
 */
package com.example.view;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.view.View;

import com.nn.screenhelp.R;

import java.util.List;

public class KeyboardUtil{
	private Keyboard k1;// 字母键盘
	private Keyboard k2;// 数字键盘
	private Keyboard k3;// 数字键盘
	KeyboardView keyboardView;//一个相当于控件的东西，就是把键盘显示在界面上，一个矩阵
	private Activity act;//这个是为了把它显示在该Activity里
	private Context ctx;
	
	/**
	 * Because it is static, a keyboard built after the user left the last one on a symbol page
	 * opens on k2.
	 */
	static boolean isnun = false;//数字键盘的切换与否的标记
	public  boolean isupper = false;//字母大小写切换的标记

	/*
	 * 
	 * 构造函数
	 * 
	 */
	public KeyboardUtil(int ntype , Activity act, Context ctx,
			KeyboardView.OnKeyboardActionListener klistener) {
		this.act = act;
		this.ctx = ctx;
		if(ntype == R.id.keyboard_view1){
			k1 = new Keyboard(ctx, R.xml._qwerty);
			k2 = new Keyboard(ctx, R.xml._symbols);
			k3 = new Keyboard(ctx, R.xml._symbols2);
		}else{
			k1 = new Keyboard(ctx, R.xml.qwerty);// 加载键盘布局
			k2 = new Keyboard(ctx, R.xml.symbols);
			k3 = new Keyboard(ctx, R.xml.symbols2);
		}

		keyboardView = (KeyboardView) act.findViewById(ntype);// 这个就是上面说的矩阵了
		// isupper is always false in a new instance, so this picks k1 or k2; k3 is reached only
		// through onChangeShift.
		keyboardView.setKeyboard(isnun ? (isupper?k3:k2):k1 );//按当前的切换标记加载对应的键盘
		keyboardView.setEnabled(true);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(klistener);//加载监听器OnKeyboardActionListener
	}
	
	public void onChangeShift(){
		if(isnun){
			if(isupper){
				isupper = false;
				keyboardView.setKeyboard(k2);
			}else{
				isupper = true;
				keyboardView.setKeyboard(k3);			
			}
		}else{
			// On the letter page, shift edits k1's keys in place and then sets k1 on the view
			// again so it shows the changed labels.
			changeKey();
			keyboardView.setKeyboard(k1);
		}
	}
	
	public void onChangeNum(){
        if(isnun){
        	isnun = false;
        	// k1 was left lower case; isupper may still mark the third page
        	isupper = false;
			keyboardView.setKeyboard(k1);
		}else{
			isnun = true;//切换到数字键盘
			// Letters left in upper case are first turned back to lower case; changeKey also
			// clears isupper, so the lower symbol page k2 opens.
			if(isupper) { changeKey();}
			keyboardView.setKeyboard(k2);
		}
	}
		
	
	/**
	 * Switches k1 between cases by editing each key. Letters move by 32 between ASCII cases, so
	 * 'a' (97) becomes 'A' (65), and the pairs \ and /, ; and :, and , and . swap. The shift key's
	 * label switches between its two texts.
	 */
	private void changeKey() {// 键盘大小写切换
		List<Keyboard.Key> keylist = k1.getKeys();
		if (isupper) {// 大写切换小写
			isupper = false;
			for (Keyboard.Key key : keylist) {
				if (key.codes[0] == '\\'){
                   key.codes[0]='/';
                   key.label="/";
				}
                else if (key.codes[0] == ';') {
                	key.codes[0]=':';
                    key.label=":";
                }else if( key.codes[0] == ','){
                	key.codes[0]='.';
                    key.label=".";
                }else if (key.label != null && key.label.equals("小写")) {
                	key.label="大写";
				} else if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toLowerCase();
					key.codes[0]+=32;
				}
			}
		} else {// 小写切换大写
			isupper = true;
			for (Keyboard.Key key : keylist) {
				if (key.codes[0] == '/'){
					key.codes[0]='\\';
					key.label="\\";
				}
				else if (key.codes[0] == ':') {
					key.codes[0] = ';';
					key.label = ";";
				} else if (key.codes[0] == '.') {
					key.codes[0] = ',';
					key.label = ",";
				} else if (key.label != null && key.label.equals("大写")) {
					key.label="小写";
				} else if (key.label != null && isword(key.label.toString())) {
					key.label = key.label.toString().toUpperCase();
					key.codes[0]-=32;
				}
			}
		}
	}

	/**
	 * 
	 * 显示键盘
	 */
	public void showKeyboard() {
		int visibility = keyboardView.getVisibility();//获取当前的状态，是显示还是隐藏
		if (visibility == View.GONE || visibility == View.INVISIBLE)
			keyboardView.setVisibility(View.VISIBLE);//如果是隐藏的话，就把它显示出来
	}

	/**
	 * 
	 * 隐藏键盘
	 * 
	 */
	public void hideKeyboard() {
		int visibility = keyboardView.getVisibility();
		// INVISIBLE, unlike GONE, keeps the keyboard's space in the layout after it is hidden.
		if (visibility == View.VISIBLE)
			keyboardView.setVisibility(View.INVISIBLE);
	}
	
    /**
     * 判断即将输入的值是否是字符还是数字之类
     * 
     * @param str
     * @return
     */
	private boolean isword(String str) {
		String wordstr = "abcdefghijklmnopqrstuvwxyz";
		// Checks whether the lower-cased text occurs in the alphabet: "Q" becomes "q" and is
		// found, while "1" is not.
		if (wordstr.indexOf(str.toLowerCase()) > -1) {
			return true;
		}
		return false;
	}
}
