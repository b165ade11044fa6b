/*
 * Splits a console line into argument tokens at whitespace; a token that starts with a double or
 * single quote runs to the matching quote. parse and its helpers share one CharacterIterator. Each
 * helper consumes its token and leaves the iterator on the token's last character, so the outer
 * loop's next() moves past it.
 */
package jp.co.beltelio.xcp.plugin.repository.admin.command;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.LinkedList;

/**
* 空白文字で分割する。
 * 
 */
public class LineTokenizer {
	
	public LineTokenizer() {}

	/**
	 * 文字列解析を行う。
	 * パラメータがある場合、" で囲うようにする。
	 * @param line 文字列
	 * @return 解析結果
	 */
	public String[] parse(final String line) {
		// An empty line gives an empty array, because current() returns DONE at once.
		return this.parse(new StringCharacterIterator(line));
	}

	/**
	 * 文字列解析を行う。whitespace で区切られた語をトークンとする。
	 * ここでの whitespace は Character.isWhitespace(char) を意味する。
	 * " または ' で始まる語は、同じ引用符までを一つのトークンとする。
	 * @param it 文字列
	 * @return 解析結果
	 */
	private String[] parse(final CharacterIterator it) {
		final LinkedList list = new LinkedList();
		for (char c = it.current(); c != CharacterIterator.DONE; c = it.next()) {
			if (Character.isWhitespace(c)) {
				this.eatWhitespace(it);
			} else if (c == '"' || c == '\'') {
				list.add(getQuotedToken(it, c));
			} else {
				list.add(getUnquotedToken(it));
			}
		}
		return (String[]) list.toArray(new String[list.size()]);
	}

	private void eatWhitespace(final CharacterIterator it) {
		for (char c = it.current(); c != CharacterIterator.DONE; c = it.next()) {
			if (!Character.isWhitespace(c)) {
				// Stepping back one lets the outer loop's next() land on the first non-whitespace
				// character instead of skipping it.
				it.previous();
				return;
			}
		}
	}

	private String getUnquotedToken(final CharacterIterator it) {
		final StringBuffer sb = new StringBuffer();
		for (char c = it.current(); c != CharacterIterator.DONE; c = it.next()) {
			if (Character.isWhitespace(c)) {
				// Steps back for the same reason as eatWhitespace. A quote inside a word, as in
				// ab"c, stays part of that token.
				it.previous();
				break;
			}
			sb.append(c);
		}
		return sb.toString();
	}

	private String getQuotedToken(final CharacterIterator it, char quote) {
		if (it.current() != quote) {
			throw new AssertionError("must be begin with quote character");
		}
		final StringBuffer sb = new StringBuffer();
		// The closing quote is not copied and is left as the current character, so the outer
		// next() steps over it; an unclosed quote takes the rest of the line. Example: a "b c" d
		// gives [a, b c, d].
		for (char c = it.next(); c != CharacterIterator.DONE && c != quote; c = it.next()) {
			sb.append(c);
		}
		return sb.toString();
	}
}
