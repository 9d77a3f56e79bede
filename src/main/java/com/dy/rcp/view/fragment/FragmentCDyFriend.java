package com.dy.rcp.view.fragment;

/**
 * "Friends" tab of the course dynamics, still being built.
 */
public class FragmentCDyFriend extends FragmentCDyFind {
}
