/*
 * Wraps a list of CardItem entries in the public field serves.
 */
package com.mivivel.wish.model;

import java.util.ArrayList;

public class VIPInfo {
	public ArrayList<CardItem> serves;
}
