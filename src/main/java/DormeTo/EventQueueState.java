package DormeTo;

/** The statics of EventPumpHelper (eventQueue, dispatchThread, mode) as DispatchEventQueue names them. */
class EventQueueState extends EventPumpHelper {
}
