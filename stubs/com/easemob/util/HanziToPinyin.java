// Stand-in for the Easemob IM SDK's pinyin helper (its one caller is never called): each token's target is the input.
package com.easemob.util;

import java.util.ArrayList;

public class HanziToPinyin {

	public static class Token {
		public String target;
	}

	private static final HanziToPinyin instance = new HanziToPinyin();

	public static HanziToPinyin getInstance() {
		return instance;
	}

	public ArrayList<Token> get(String input) {
		ArrayList<Token> tokens = new ArrayList<Token>();
		Token t = new Token();
		t.target = input;
		tokens.add(t);
		return tokens;
	}
}
