package com.zalmelin.widgets;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Combines mouse, mouse motion, action and key listening in one type.
 */
public interface MultipleListener extends MouseListener, MouseMotionListener, ActionListener, KeyListener
{
}
