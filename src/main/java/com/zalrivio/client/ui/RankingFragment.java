/*
 * Deprecated class with no fields, constructors or methods.
 */
package com.zalrivio.client.ui;

@Deprecated
public class RankingFragment {
}
