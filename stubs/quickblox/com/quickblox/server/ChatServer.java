/*
 * Stand-in for the chat service's server side (QuickBlox's cloud), run in-process. The app's
 * backend stand-in (stubs/backend) creates chat users here when it assigns a chat user id, and
 * tests act as other chat users through it. The SDK classes of this folder work against it.
 * Listeners are called on the main thread.
 */
package com.quickblox.server;

import com.google.gson.Gson;
import com.quickblox.chat.listeners.QBChatDialogMessageListener;
import com.quickblox.chat.listeners.QBChatDialogTypingListener;
import com.quickblox.chat.listeners.QBMessageStatusListener;
import com.quickblox.chat.model.QBChatDialog;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.request.QBMessageGetBuilder;
import com.quickblox.content.model.QBFile;
import com.quickblox.core.Performer;
import com.quickblox.core.exception.QBResponseException;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.users.model.QBUser;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public final class ChatServer {
    private static final ChatServer INSTANCE = new ChatServer();
    private static final File FILES = new File(System.getProperty("java.io.tmpdir"), "qb-content");

    private final Gson gson = new Gson();
    private final Map<Integer, QBUser> users = new TreeMap<>();
    private final Map<String, Integer> sessions = new HashMap<>();
    private final Map<String, Dialog> dialogs = new LinkedHashMap<>();
    private final Set<Integer> online = new HashSet<>();
    private final List<Registration> listeners = new ArrayList<>();
    private final List<QBEvent> events = new ArrayList<>();
    private int sequence;

    private static final class Dialog {
        String id;
        QBDialogType type;
        String name;
        List<Integer> occupants;
        long created;
        final List<QBChatMessage> history = new ArrayList<>();
    }

    private static final class Registration {
        final int userId;
        final String dialogId;
        final Object listener;

        Registration(int userId, String dialogId, Object listener) {
            this.userId = userId;
            this.dialogId = dialogId;
            this.listener = listener;
        }
    }

    public static ChatServer get() {
        return INSTANCE;
    }

    /** Forgets every user, session, dialog, message, listener and push event. */
    public synchronized void reset() {
        users.clear();
        sessions.clear();
        dialogs.clear();
        online.clear();
        listeners.clear();
        events.clear();
        sequence = 0;
    }

    // Users and sessions

    /** Creates the chat user with this login (or returns the one that exists) and gives its id. */
    public synchronized int createUser(String login, String fullName) {
        for (QBUser user : users.values()) {
            if (user.getLogin().equals(login)) return user.getId();
        }
        QBUser user = new QBUser();
        user.setId(1001 + users.size());
        user.setLogin(login);
        user.setFullName(fullName);
        users.put(user.getId(), user);
        return user.getId();
    }

    /** A copy of the user with this id (when given) or else this login, or null. */
    public synchronized QBUser findUser(Integer id, String login) {
        for (QBUser user : users.values()) {
            if (id != null ? id.equals(user.getId()) : user.getLogin().equals(login)) return copy(user);
        }
        return null;
    }

    /** Users ordered by id. */
    public synchronized ArrayList<QBUser> users(int skip, int limit) {
        ArrayList<QBUser> page = new ArrayList<>();
        for (QBUser user : page(new ArrayList<>(users.values()), skip, limit)) page.add(copy(user));
        return page;
    }

    /** Opens a session for the user (null: no user) and gives its token. */
    public synchronized String openSession(Integer userId) {
        String token = UUID.randomUUID().toString();
        sessions.put(token, userId);
        return token;
    }

    public synchronized Integer sessionUser(String token) {
        return sessions.get(token);
    }

    // Chat presence and listeners

    public synchronized void login(int userId) {
        online.add(userId);
    }

    public synchronized void logout(int userId) {
        online.remove(userId);
    }

    public synchronized boolean isOnline(int userId) {
        return online.contains(userId);
    }

    /**
     * Registers a listener of this user: a QBChatDialogMessageListener or QBChatDialogTypingListener
     * for a dialog, or a QBMessageStatusListener (dialogId null) for receipts of the user's
     * messages. Listeners hear only while their user is logged in.
     */
    public synchronized void addListener(int userId, String dialogId, Object listener) {
        listeners.add(new Registration(userId, dialogId, listener));
    }

    public synchronized void removeListener(Object listener) {
        for (int i = listeners.size() - 1; i >= 0; i--) {
            if (listeners.get(i).listener == listener) listeners.remove(i);
        }
    }

    // Dialogs

    /** Creates the dialog with the creator among its occupants; a private dialog of the same two users is returned as is. */
    public synchronized QBChatDialog createDialog(int creatorId, QBChatDialog request) throws QBResponseException {
        if (request == null || request.getType() == null) throw new QBResponseException("Dialog type is required");
        Set<Integer> occupants = new LinkedHashSet<>(request.getOccupants());
        occupants.add(creatorId);
        for (Integer id : occupants) {
            if (id == null || !users.containsKey(id)) throw new QBResponseException("Occupant " + id + " not found");
        }
        if (request.getType() == QBDialogType.PRIVATE) {
            if (occupants.size() != 2) throw new QBResponseException("A private dialog has two occupants");
            for (Dialog d : dialogs.values()) {
                if (d.type == QBDialogType.PRIVATE && new HashSet<>(d.occupants).equals(occupants)) return view(d, creatorId);
            }
        }
        Dialog d = new Dialog();
        d.id = newId();
        d.type = request.getType();
        d.name = request.getName();
        d.occupants = new ArrayList<>(occupants);
        d.created = System.currentTimeMillis() / 1000;
        dialogs.put(d.id, d);
        return view(d, creatorId);
    }

    /** The user's dialogs of this type (null: all), most recently active first. */
    public synchronized ArrayList<QBChatDialog> dialogs(int userId, QBDialogType type, int skip, int limit) {
        List<Dialog> mine = new ArrayList<>();
        for (Dialog d : dialogs.values()) {
            if (d.occupants.contains(userId) && (type == null || type == d.type)) mine.add(d);
        }
        Collections.reverse(mine);
        Collections.sort(mine, (a, b) -> Long.compare(activity(b), activity(a)));
        ArrayList<QBChatDialog> views = new ArrayList<>();
        for (Dialog d : page(mine, skip, limit)) views.add(view(d, userId));
        return views;
    }

    public synchronized QBChatDialog dialog(int userId, String dialogId) throws QBResponseException {
        return view(find(userId, dialogId), userId);
    }

    /** Users of the dialog logged in to the chat, the asking user included. */
    public synchronized ArrayList<Integer> online(int userId, String dialogId) {
        ArrayList<Integer> ids = new ArrayList<>();
        Dialog d = dialogs.get(dialogId);
        if (d != null && d.occupants.contains(userId)) {
            for (Integer id : d.occupants) if (online.contains(id)) ids.add(id);
        }
        return ids;
    }

    // Messages

    /**
     * Sends as this user: stamps id (if none), sender and dateSent (if none) on the message, keeps a
     * copy in the history when it is to be saved, and delivers copies to the other occupants'
     * listeners (a group dialog's also to the sender's).
     */
    public synchronized QBChatMessage send(int senderId, String dialogId, QBChatMessage message) throws QBResponseException {
        Dialog d = find(senderId, dialogId);
        message.setSenderId(senderId);
        if (message.getId() == null) message.setId(newId());
        if (message.getDateSent() == 0) message.setDateSent(System.currentTimeMillis() / 1000);
        if (message.isSaveToHistory() || "1".equals(message.getProperty("save_to_history"))) d.history.add(copy(message));
        for (Registration r : listeners) {
            if (r.listener instanceof QBChatDialogMessageListener && dialogId.equals(r.dialogId) && hears(r, d)
                    && (r.userId != senderId || d.type == QBDialogType.GROUP)) {
                QBChatDialogMessageListener listener = (QBChatDialogMessageListener) r.listener;
                QBChatMessage delivered = copy(message);
                Performer.post(() -> listener.processMessage(dialogId, delivered, senderId));
            }
        }
        return message;
    }

    /** Tells the other occupants' typing listeners that this user is typing (or stopped). */
    public synchronized void typing(int userId, String dialogId, boolean typing) {
        Dialog d = dialogs.get(dialogId);
        if (d == null || !d.occupants.contains(userId)) return;
        for (Registration r : listeners) {
            if (r.listener instanceof QBChatDialogTypingListener && dialogId.equals(r.dialogId) && r.userId != userId && hears(r, d)) {
                QBChatDialogTypingListener listener = (QBChatDialogTypingListener) r.listener;
                Performer.post(() -> {
                    if (typing) listener.processUserIsTyping(dialogId, userId);
                    else listener.processUserStopTyping(dialogId, userId);
                });
            }
        }
    }

    /** Marks the message (by its id) read by this user and tells its sender's status listeners the first time. */
    public synchronized void read(int readerId, String dialogId, QBChatMessage message) {
        Dialog d = dialogs.get(dialogId);
        if (d == null || !d.occupants.contains(readerId) || message.getId() == null) return;
        Integer senderId = message.getSenderId();
        for (QBChatMessage stored : d.history) {
            if (stored.getId().equals(message.getId())) {
                if (stored.getReadIds().contains(readerId)) return;
                stored.getReadIds().add(readerId);
                senderId = stored.getSenderId();
            }
        }
        for (Registration r : listeners) {
            if (r.listener instanceof QBMessageStatusListener && senderId != null && r.userId == senderId && r.userId != readerId && hears(r, d)) {
                QBMessageStatusListener listener = (QBMessageStatusListener) r.listener;
                Performer.post(() -> listener.processMessageRead(message.getId(), dialogId, readerId));
            }
        }
    }

    /** The dialog's saved messages for one of its occupants: rule `message eq X` on the body, sorted by date_sent, paged. */
    public synchronized ArrayList<QBChatMessage> messages(int userId, String dialogId, QBMessageGetBuilder builder) throws QBResponseException {
        Dialog d = find(userId, dialogId);
        String body = null;
        for (String[] rule : builder.getRules()) {
            if (!"message".equals(rule[0]) || !"eq".equals(rule[1])) throw new QBResponseException("Unsupported rule " + rule[0] + " " + rule[1]);
            body = rule[2];
        }
        String sortDesc = builder.getSortDesc();
        if (sortDesc != null && !"date_sent".equals(sortDesc)) throw new QBResponseException("Unsupported sort " + sortDesc);
        List<QBChatMessage> found = new ArrayList<>();
        for (QBChatMessage m : d.history) if (body == null || body.equals(m.getBody())) found.add(m);
        if (sortDesc != null) Collections.reverse(found);
        int order = sortDesc != null ? -1 : 1;
        Collections.sort(found, (a, b) -> order * Long.compare(a.getDateSent(), b.getDateSent()));
        ArrayList<QBChatMessage> page = new ArrayList<>();
        for (QBChatMessage m : page(found, builder.getSkip(), builder.getLimit())) page.add(copy(m));
        return page;
    }

    /** All saved messages of the dialog, oldest first (copies). */
    public synchronized List<QBChatMessage> history(String dialogId) {
        List<QBChatMessage> all = new ArrayList<>();
        Dialog d = dialogs.get(dialogId);
        if (d != null) for (QBChatMessage m : d.history) all.add(copy(m));
        return all;
    }

    // Content and push

    /** Copies the file into java.io.tmpdir/qb-content and gives its id and file: URL. */
    public synchronized QBFile storeFile(File file) throws QBResponseException {
        QBFile stored = new QBFile();
        stored.setId(++sequence);
        File target = new File(FILES, stored.getId() + "-" + file.getName());
        try {
            Files.createDirectories(FILES.toPath());
            Files.copy(file.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new QBResponseException("Upload failed: " + e.getMessage());
        }
        stored.setPublicUrl(target.toURI().toString());
        return stored;
    }

    public synchronized void recordEvent(QBEvent event) {
        events.add(event);
    }

    /** Push events created so far, oldest first. */
    public synchronized List<QBEvent> events() {
        return new ArrayList<>(events);
    }

    // Internals

    private Dialog find(int userId, String dialogId) throws QBResponseException {
        Dialog d = dialogs.get(dialogId);
        if (d == null || !d.occupants.contains(userId)) throw new QBResponseException("Dialog " + dialogId + " not found");
        return d;
    }

    private boolean hears(Registration r, Dialog d) {
        return online.contains(r.userId) && d.occupants.contains(r.userId);
    }

    /** The dialog as this user sees it: a private dialog is named after the other occupant. */
    private QBChatDialog view(Dialog d, int userId) {
        QBChatDialog v = new QBChatDialog(d.id);
        v.setType(d.type);
        v.setOccupants(d.occupants);
        StringBuilder names = new StringBuilder();
        for (Integer id : d.occupants) {
            if (id == userId) continue;
            QBUser user = users.get(id);
            names.append(names.length() > 0 ? "," : "").append(user.getFullName() != null ? user.getFullName() : user.getLogin());
            if (d.type == QBDialogType.PRIVATE) v.setRecipientId(id);
        }
        v.setName(d.type == QBDialogType.GROUP && d.name != null ? d.name : names.toString());
        int unread = 0;
        QBChatMessage last = null;
        for (QBChatMessage m : d.history) {
            if (m.getSenderId() != userId && !m.getReadIds().contains(userId)) unread++;
            if (last == null || m.getDateSent() >= last.getDateSent()) last = m;
        }
        v.setUnreadMessageCount(unread);
        if (last != null) {
            v.setLastMessage(last.getBody());
            v.setLastMessageDateSent(last.getDateSent());
            v.setLastMessageUserId(last.getSenderId());
        }
        return v;
    }

    private static long activity(Dialog d) {
        long latest = d.created;
        for (QBChatMessage m : d.history) latest = Math.max(latest, m.getDateSent());
        return latest;
    }

    private String newId() {
        return String.format("%024x", ++sequence);
    }

    @SuppressWarnings("unchecked")
    private <T> T copy(T object) {
        return (T) gson.fromJson(gson.toJson(object), object.getClass());
    }

    private static <T> List<T> page(List<T> all, int skip, int limit) {
        int from = Math.min(Math.max(skip, 0), all.size());
        return all.subList(from, Math.min(from + Math.max(limit, 0), all.size()));
    }
}
