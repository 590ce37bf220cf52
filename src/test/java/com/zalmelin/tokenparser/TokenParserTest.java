/*
 * Checks that tokens between delimiters are replaced through their registered actions, that a
 * doubled delimiter gives one literal delimiter, and that an unknown or unclosed token raises an
 * error unless a default action is set.
 */
package com.zalmelin.tokenparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class TokenParserTest
{
    @Test
    public void replacesRegisteredTokensAndDoubledDelimiter() throws ParseTokenException
    {
        TokenParser parser = new TokenParser();
        parser.register("NbLocked", new ConstAction("3"));
        parser.register("CourseName", new ConstAction("Maths"));
        parser.register("NONE", new ConstAction(null));
        // %% gives a single %, and a token whose action returns null is replaced by nothing.
        assertEquals("3 events of Maths are locked (100%)[]",
            parser.parse("%NbLocked% events of %CourseName% are locked (100%%)[%NONE%]"));
        assertEquals("no token", parser.parse("no token"));
    }

    @Test
    public void defaultActionGetsUnregisteredTokensWithOwnDelimiter() throws ParseTokenException
    {
        // With '#' as the delimiter, % is plain text, and an unregistered token goes to the
        // default action with its name.
        TokenParser parser = new TokenParser('#');
        parser.register("A", new ConstAction("a"));
        parser.registerDefaultAction(new ReplaceAction()
        {
            public String getValue(String token)
            {
                return "<" + token + ">";
            }
        });
        assertEquals("a <NAME> 50%", parser.parse("#A# #NAME# 50%"));
    }

    @Test
    public void unknownOrUnclosedTokenIsAnError()
    {
        TokenParser parser = new TokenParser();
        parser.register("A", new ConstAction("a"));
        // With no default action, an unregistered token and a token left open at the end both
        // throw.
        for (String text : new String[] { "%B%", "%A% and %A" })
        {
            try
            {
                parser.parse(text);
                fail(text);
            }
            catch (ParseTokenException expected)
            {
                // expected
            }
        }
    }
}
