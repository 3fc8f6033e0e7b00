/*
 * Empty package-private class with no fields or methods.
 */
package com.talbebex.recorderplus.adapter;

class CategoryIconAdapterStub {}
