package mlserver;

/** Operations of the server replacement: projects, trainings and sign-in, forms, tutors, calendar, IDP, tasks, lecturers, subordinates. */
final class Projects {
    static void register(Server s) {
    }
}
