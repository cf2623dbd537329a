// Stand-in for LeanCloud's IM AVIMTypedMessage (SDK not served here): the base of the typed messages.
package com.avos.avoscloud.im.v2;

public abstract class AVIMTypedMessage extends AVIMMessage {
}
