package com.pridalio.android.logncrash.internal;

import android.util.Log;

import java.util.LinkedList;

final class LogQueue
{
	/*
	 * bufferedEvents : Application에서 받은 Log를 저장
	 * outgoingEvents : 전송할 Log 저장
	 */
	private LinkedList bufferedEvents = null;
	private LinkedList outgoingEvents = null;

	/**
	 * The buffered queue holds at most 2500 events; when it is full, the oldest is dropped to
	 * admit the new one.
	 */
	private static int maxBufferSize = 2500;
	private boolean ready = false;
	
    public LogQueue()
    {
    	bufferedEvents = new LinkedList();
    	outgoingEvents = new LinkedList();
    }

	public final void clear()
	{
	}

	/*
	 * Outgoing Queue에 Log 저장
	 */
	public final synchronized boolean offerOutgoing(NeloEvent event)
	{
		if (event != null) {
			// The outgoing queue has no size limit.
			outgoingEvents.offer(event);
			return true;
		} else
			return false;
	}

	/*
	 * Outgoing Queue에서 Log를 꺼낸다
	 */
	public final synchronized NeloEvent pollOutgoing() {
		return (NeloEvent)outgoingEvents.poll();
	}

	/*
	 * Buffered Queue에 Log 저장
	 */
	public final synchronized boolean offerBuffered(NeloEvent event)
    {
		if (event != null) {
			if (bufferedEvents.size() >= maxBufferSize) {
				bufferedEvents.poll();
			}
			bufferedEvents.offer(event);
        	// Wakes threads blocked in takeBuffered.
        	notifyAll();
			return true;
		} else {
			return false;
		}
    }
	
	/* 
	 * Outgoing Queue size 반환
	 */
	public final synchronized int outgoingSize() {
		if (outgoingEvents == null)
			return -1;

		return outgoingEvents.size();
	}

	/*
	 * Buffered Queue에서 Log를 꺼낸다. poll에서 Queue에서 해당 Log가 삭제.
	 * Queue가 비어 있으면 Log가 들어올 때까지 대기
	 */
	public final synchronized NeloEvent takeBuffered()
	{
		NeloEvent event = (NeloEvent)bufferedEvents.poll();

		// Waits until an event arrives. Interrupts are logged and the wait resumes, so this never
		// returns null.
		while (event == null) {
			try {
				wait();
				event = (NeloEvent)bufferedEvents.poll();
			} catch(InterruptedException e) {
				Log.e("LOGNCRASH", "[LogQueue] get InterruptedException occured : " + e);
			}
		}

		return event;
	}
	
	/* 
	 * Buffered Queue size 반환
	 */
	public final synchronized int bufferedSize() {
		if (bufferedEvents == null)
			return -1;
		
		return bufferedEvents.size();
	}
}
