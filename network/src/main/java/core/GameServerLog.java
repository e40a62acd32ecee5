/*
 * Records every broadcast message in memory and writes it with Java object serialization to a
 * stream. Until a log file is set, that stream comes from NullStream. setLogFile writes the
 * earlier messages into the new file, so the file holds the whole history whenever it is set.
 * replay sends the in-memory list to a spectator that joins late.
 */
package core;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import network.Message;
import network.MessageFactory;

import tools.NullStream;

public class GameServerLog {
    private ObjectOutputStream log = NullStream.out(ObjectOutputStream.class);
    private final ArrayList<Message> messageLog = new ArrayList<Message>();

    /**
     * If the file cannot be created or opened, log keeps its earlier stream and the backlog loop
     * below writes to that stream.
     */
    public void setLogFile(String path) {
        try {
            File file = new File(path);
            if (!file.exists())
                file.createNewFile();
            if (!file.exists()) {
                Logger.getLogger(GameServerLog.class.getName())
                    .log(Level.SEVERE, "Could not create log file at " + path);
            }
            else {
                log = new ObjectOutputStream(new FileOutputStream(file));
            }
        } catch (IOException ex) {
            Logger.getLogger(GameServerLog.class.getName()).log(Level.SEVERE, null, ex);
        }

        // write previously collected messages to the log
        try {
            for (Message message : messageLog) {
                log.writeObject(message);
            }
        } catch (IOException ex) {
            Logger.getLogger(GameServerLog.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void logMessage(Message message) {
        // store a copy of the message to avoid any side-effects
        message = MessageFactory.copy(message);

        // store to the log
        synchronized (messageLog) {
            messageLog.add(message);
            try {
                log.writeObject(message);
            } catch (IOException ex) {
                Logger.getLogger(GameServerLog.class.getName())
                        .log(Level.SEVERE, null, ex);
            }
        }
    }

    /**
     * All messages go to one stream with a flush after each. The first IOException stops the
     * replay and the remaining messages are skipped.
     */
    public void replay(GameServer.Spectator spectator) {
        // replay all previously saved messages
        synchronized (messageLog) {
            DataOutputStream stream = null;
            try {
                stream = spectator.getStream();
                for (Message message : messageLog) {
                    message.write(stream);
                    stream.flush();
                }
            } catch (IOException ex) {
                Logger.getLogger(GameServerLog.class.getName())
                        .log(Level.SEVERE, null, ex);
            }
        }
    }
}
