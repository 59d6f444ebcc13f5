package mlserver;

/** Operations of the server replacement. */
final class Exams {
    static void register(Server s) {
    }
}
