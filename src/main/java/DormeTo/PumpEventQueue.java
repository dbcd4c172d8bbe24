package DormeTo;

/** The queue EventPumpHelper pushes: a DispatchEventQueue. */
class PumpEventQueue extends DispatchEventQueue {
}
