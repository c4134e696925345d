// Stand-in for the Giphy UI SDK (com.giphy.sdk.ui), not served by any registry here: only the members the
// app calls, written from the SDK's public API; not a rebuild of the SDK.
package com.giphy.sdk.ui;

/** Kinds of Giphy content a picker can offer. */
public enum GPHContentType {
    gif, sticker, text, emoji, recents
}
