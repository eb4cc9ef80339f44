// Stand-in for the Facebook SDK, a sign-in and sharing service: what is shared.
package com.facebook.share.model;

public abstract class ShareContent {
}
