package com.norveren.repack.sdk;

// one queued call of the game, handed to TEAmateService by Repacker.handleQueue
class QueueNode {
	String method;
	String body;

	QueueNode(String method, String body) {
		this.method = method;
		this.body = body;
	}
}
