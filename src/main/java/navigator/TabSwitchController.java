package navigator;

/** Switches the visible tab when the fragment navigator changes stacks on its own. */
public interface TabSwitchController {

    void switchTab(int index, TransactionOptions transactionOptions);
}
