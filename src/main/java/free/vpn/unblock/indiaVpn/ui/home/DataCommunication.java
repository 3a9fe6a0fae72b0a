package free.vpn.unblock.indiaVpn.ui.home;

/** Implemented by the activity that hosts ProfileSettings, which shows the mode it connects in. */
public interface DataCommunication {

    void setMode(String mode);

    void setModeVisible(boolean visible);
}
