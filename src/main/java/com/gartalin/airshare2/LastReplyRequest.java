/*
 * Action request marked "LastReply" that carries a reply packet.
 */
package com.gartalin.airshare2;

class LastReplyRequest extends ActionRequest {
	Packet reply;
	LastReplyRequest(Packet reply) {
		this.action = "LastReply";
		this.reply = reply;
	}
}
