/* Stand-in for the QuickBlox SDK, written for this app: a list of ids (push receivers). */
package com.quickblox.core.helper;

import java.util.ArrayList;

public class StringifyArrayList<T> extends ArrayList<T> {
}
