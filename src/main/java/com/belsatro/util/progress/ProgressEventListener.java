/*
 * ProgressManager calls progressChanged for each registration matching a fired event.
 */
package com.belsatro.util.progress;

import java.util.EventListener;

/**
 * Receives progress events.
 */
public interface ProgressEventListener extends EventListener
{
    void progressChanged( ProgressEvent e );
}
