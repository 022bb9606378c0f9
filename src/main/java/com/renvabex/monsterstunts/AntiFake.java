/*
 * Gives fixed answers: passAnti reports true, onBackPressed reports false, and the other hooks do
 * nothing.
 */
package com.renvabex.monsterstunts;

import android.content.Intent;

public class AntiFake {
    public boolean passAnti() { return true; }
    public void commonCall(int x) {}
    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
    public boolean onBackPressed() { return false; }
}
