package com.zalmelin.tokenparser;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces the tokens of a text: a token is a name between two delimiters (by default '%', e.g.
 * "Course %CourseName% is locked"), replaced by the value of the action registered for that name, or else of
 * the default action. Two delimiters in a row ("%%") stand for one delimiter character.
 */
public class TokenParser
{
    public static final char DEFAULT_DELIMITER = '%';

    private final char delimiter;

    private final Map<String, ReplaceAction> actions = new HashMap<String, ReplaceAction>();

    private ReplaceAction defaultAction = null;

    public TokenParser()
    {
        this(DEFAULT_DELIMITER);
    }

    public TokenParser(char aDelimiter)
    {
        delimiter = aDelimiter;
    }

    public void register(String token, ReplaceAction action)
    {
        actions.put(token, action);
    }

    /**
     * Sets the action for the tokens that have no action of their own.
     */
    public void registerDefaultAction(ReplaceAction action)
    {
        defaultAction = action;
    }

    /**
     * @return the text with each token replaced
     * @throws ParseTokenException if a token has no action (and there is no default action), or a delimiter is not closed
     */
    public String parse(String text) throws ParseTokenException
    {
        StringBuilder result = new StringBuilder(text.length());
        int start = 0;
        while (true)
        {
            int open = text.indexOf(delimiter, start);
            if (-1 == open)
            {
                result.append(text, start, text.length());
                return result.toString();
            }
            int close = text.indexOf(delimiter, open + 1);
            if (-1 == close)
            {
                throw new ParseTokenException("Unclosed token at " + open + " in: " + text);
            }
            result.append(text, start, open);
            if (close == open + 1)
            {
                result.append(delimiter);
            }
            else
            {
                String token = text.substring(open + 1, close);
                ReplaceAction action = actions.get(token);
                if (null == action)
                {
                    action = defaultAction;
                }
                if (null == action)
                {
                    throw new ParseTokenException("Unknown token " + token + " in: " + text);
                }
                result.append(action.getValue(token));
            }
            start = close + 1;
        }
    }
}
