// Stand-in for LeanCloud's IM AVIMRecalledMessage (SDK not served here): what a recalled message becomes.
package com.avos.avoscloud.im.v2.messages;

import com.avos.avoscloud.im.v2.AVIMTypedMessage;

public class AVIMRecalledMessage extends AVIMTypedMessage {
}
