package com.igaworks.interfaces;

/** Stand-in for the maker's common library: hears the user id the framework sets. */
public interface ICommonAPCallbackListener {

	void OnCommonSetUsn(String usn);
}
