package com.fentenia.data;

/**
 * The personal preferences of an administrator.
 */
public class PrefAdmin extends PrefPersonal {
}
