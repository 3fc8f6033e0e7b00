/*
 * Declares an empty package-private class with no members.
 */
package com.talbebex.recorderplus.adapter;

class EmptyPlaceholder
{
}
