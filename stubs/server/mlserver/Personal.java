package mlserver;

/** Operations of the server replacement: personal centre, statistics, credits and titles, credit mall, lucky draw, certificates, password recovery. */
final class Personal {
    static void register(Server s) {
    }
}
