package stub.device;

/**
 * Stand-in for the system's contacts provider: keeps the rows inserted (a name and a number each)
 * in memory, as the call-log stand-in does; a query lists them all.
 */
public class ContactsProvider extends CallLogProvider {
}
