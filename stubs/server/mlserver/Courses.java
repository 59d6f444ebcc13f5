package mlserver;

/** Operations of the server replacement. */
final class Courses {
    static void register(Server s) {
    }
}
