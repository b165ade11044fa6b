/*
 * Splits one input line into tokens separated by whitespace, where a token opened by a double or
 * single quote runs to the matching quote and may contain spaces. One CharacterIterator is shared
 * by parse and its helpers. Each helper consumes its token and leaves the iterator on the last
 * character it used, so the next() of the for loop in parse moves onto the following character.
 * For example, sign "a b" x yields sign, a b and x.
 */
package jp.co.beltelio.xcp.tools.jscac;

import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.LinkedList;

/**
 * 入力文字列をトークンに割り当てる。
 *
 */
public class LineTokenizer
{
    /**
     * コンストラクタ。
     */
    public LineTokenizer()
    {
    }



    /**
     * １行分の文字列を分析する。
     *
     * @param line
     * @return
     */
    public String[] parse(final String line)
    {
        // For an empty line, current() is DONE at once, so an empty array results.
        return parse(new StringCharacterIterator(line));
    }



    /**
     * １行分の文字列を分析する。
     *
     * @param line
     * @return
     */
    private String[] parse(final CharacterIterator line)
    {
        final LinkedList tokens = new LinkedList();

        // Each branch below returns with the iterator on the last character it consumed, never
        // past it; otherwise the next() here would skip a character.
        for(char c = line.current(); c != CharacterIterator.DONE; c = line.next())
        {
            if (Character.isWhitespace(c))
            {
                /* 空白をスキップ */
                eatWhitespace(line);
            }
            else if (c == '\"' || c == '\'')
            {
                /* 引用文字列 */
                tokens.add(getQuotedToken(line, c));
            }
            else
            {
                /* 通常トークン */
                tokens.add(getUnquotedToken(line));
            }
        }
        return (String[])tokens.toArray(new String[tokens.size()]);
    }



    /**
     * 空白をスキップ。
     * @param line
     */
    private void eatWhitespace(final CharacterIterator line)
    {
        for(char c = line.current(); c != CharacterIterator.DONE; c = line.next())
        {
            if (!Character.isWhitespace(c))
            {
                /* 空白ではない場合、一文字もどす */
                line.previous();
                break;
            }
        }
    }



    /**
     * 空白区切りで連携した文字を取り出す。
     * @param line
     * @return
     */
    private String getUnquotedToken(final CharacterIterator line)
    {
        StringBuffer sbuf = new StringBuffer();

        for(char c = line.current(); c != CharacterIterator.DONE; c = line.next()) {
            if (Character.isWhitespace(c)) {
                // Same back-up as in eatWhitespace, so parse sees the whitespace. A quote in the
                // middle of a token, as in a"b, stays part of this token.
                line.previous();
                break;
            }
            sbuf.append(c);
        }

        return sbuf.toString();
    }



    /**
     * 引用符で囲まれた文字を取り出す。
     * @param line
     * @param quote
     * @return
     */
    private String getQuotedToken(final CharacterIterator line, final char quote)
    {
        /* 先頭文字は引用符のはず */
        if (line.current() != quote)
            throw new AssertionError("must be begin with quote character");

        StringBuffer sbuf = new StringBuffer();

        // Starting with next() skips the opening quote, and the loop stops on the closing quote,
        // which parse's next() then steps over. There is no escaping, "" gives an empty token, and
        // a missing closing quote takes the rest of the line.
        for(char c = line.next(); c != CharacterIterator.DONE; c = line.next()) {
            if (c == quote)
                break;
            sbuf.append(c);
        }

        return sbuf.toString();
    }
}
