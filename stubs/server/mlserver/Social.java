package mlserver;

/** Operations of the server replacement: Q\&A, forum, contacts and groups, chat picture upload, votes, co-reading, feedback. */
final class Social {
    static void register(Server s) {
    }
}
