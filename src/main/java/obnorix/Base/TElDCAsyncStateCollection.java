/*
 * Keeps an ordered list of asynchronous state objects plus a byte-array tag, and saves the whole
 * set to, or loads it from, a TElDCNode tree or a stream. When FOwnsObjects is set, remove, clear
 * and Destroy free the states they drop; otherwise states are only unlinked. Saving writes a root
 * with Type, UserData and a States child holding one node per state, and loading reads that shape
 * back with case-insensitive name matching. The stream methods wrap the node methods around a
 * temporary node freed in a finally block.
 */
package obnorix.Base;

public class TElDCAsyncStateCollection extends TSBBaseObject
{
    protected ArrayList FStates;
    protected byte[] FUserData;
    /**
     * Decides whether states leaving the list are freed here.
     */
    protected boolean FOwnsObjects;


    public TElDCAsyncStateCollection(boolean OwnsObjects)
    {
        super();
        FOwnsObjects = OwnsObjects;
        FStates = new ArrayList();
    }

    /**
     * FOwnsObjects keeps Java's default false, so states are not freed by this collection.
     */
    public TElDCAsyncStateCollection()
    {
        FStates = new ArrayList();
    
    }

    @Override
    public void Destroy()
    {
        // States are released before the list that references them is freed.
        clear();
        {
            Object[] statesRef = {FStates};
            SBUtils.freeAndNil(statesRef);
            FStates = (ArrayList)statesRef[0];
        }
        super.Destroy();
    }

    /**
     * With Clone true a copy from clone_2 is stored and State stays the caller's; otherwise State
     * itself is stored.
     */
    public final int add(TElDCAsyncState State, boolean Clone)
    {
        TElDCAsyncState tmp;
        if (Clone)
            tmp = State.clone_2();
        else
            tmp = State;

        return FStates.add_2(tmp);
    }

    public final void remove(int Index)
    {
        // Fetched before removal, because afterwards Index no longer refers to this state.
        TElDCAsyncState tmp = getState(Index);
        FStates.removeAt(Index);
        if (FOwnsObjects)
        {
            {
                Object[] stateRef = {tmp};
                SBUtils.freeAndNil(stateRef);
                tmp = (TElDCAsyncState)stateRef[0];
            }
        }
    }

    public final void clear()
    {
        if (FOwnsObjects)
        {
            // Each owned state is freed in place; the list keeps its slots until FStates.clear
            // below, so indices stay valid during the loop.
            for(int i = 0; i<FStates.getCount(); i++)
            {
                {
                    Object[] stateRef = {getState(i)};
                    SBUtils.freeAndNil(stateRef);
                    TElDCAsyncState st = (TElDCAsyncState)stateRef[0];
                }
            }
        }
        FStates.clear();
    }

    /**
     * Linear search comparing each state's user data by content; returns the first match or -1.
     */
    public final int findState(byte[] UserData)
    {
        int result = -1;
        for(int i = 0; i<FStates.getCount(); i++)
        {
            if (SBBufferUtils.compareContent(getState(i).getUserData(), UserData))
            {
                result = i;
                break;
            }
        }
        return result;
    }

    public final void saveToNode(TElDCNode Node)
    {
        Node.setName("ObnoRixAsyncStateCollection");

        Node.addNode("Type", "StateCollection.Generic");
        Node.addNode("UserData", SBBufferUtils.binaryToString(FUserData));

        // An unnamed child is added and then named States; each state gets its own named child,
        // filled by the state's saveToNode.
        TElDCNode sn = Node.getNode(Node.addNode());
        sn.setName("States");

        for(int i = 0; i<FStates.getCount(); i++)
        {
            int x = sn.addNode();
            sn.getNode(x).setName("ObnoRixAsyncState");
            getState(i).saveToNode(sn.getNode(x));
        }
    }

    public final void saveToStream(TElStream Stream, TElDCEncoding Encoding)
    {
        TElDCNode node = new TElDCNode();
        try
        {
            node.setName("ObnoRixAsyncStateCollection");
            this.saveToNode(node);
            node.saveToStream(Stream, Encoding);

        }
        finally
        {
            {
                Object[] nodeRef = {node};
                SBUtils.freeAndNil(nodeRef);
                node = (TElDCNode)nodeRef[0];
            }
        }
    }

    public final void loadFromNode(TElDCNode Node)
    {
        if (0 != SBStrUtils.compareStr(SBStrUtils.lowerCase(Node.getName()), (SBStrUtils.lowerCase("ObnoRixAsyncStateCollection"))))
            throw new EElDCAsyncStateError("Bad asynchronous state format");


        // The tag is read as base16 text.
        FUserData = SBEncoding.base16DecodeString(Node.readString("UserData", "", false));
        int i;
        int lastNodeIndex = Node.getNodeCount() - 1;
        if (lastNodeIndex >= 0)
        {
            // Children not named States are skipped by continue; the break after the inner loop
            // means only the first States child is loaded.
            int nodeCounter = -1;
            do
            {
                nodeCounter++;
                i = nodeCounter;
                if (0 != SBStrUtils.compareStr(SBStrUtils.lowerCase(Node.getNode(i).getName()), (SBStrUtils.lowerCase("States"))))
                    continue;


                TElDCNode sn = Node.getNode(i);
                int j;
                int lastStateIndex = sn.getNodeCount() - 1;
                if (lastStateIndex >= 0)
                {
                    int stateCounter = -1;
                    do
                    {
                        stateCounter++;
                        j = stateCounter;
                        if (0 != SBStrUtils.compareStr(SBStrUtils.lowerCase(sn.getNode(j).getName()), (SBStrUtils.lowerCase("ObnoRixAsyncState"))))
                            continue;


                        TElDCAsyncState Tp = new TElDCAsyncState();
                        try
                        {
                            Tp.loadFromNode(sn.getNode(j));
                            // Loaded states are appended without cloning after any already held,
                            // so loading does not replace the current contents.
                            add(Tp, false);
                        }
                        catch (Exception e)
                        {
                            // If the default handler returns true the error propagates; otherwise
                            // the partly loaded state is freed and loading goes on with the next
                            // node.
                            if (SBBaseClasses.defaultExceptionHandler(e, getInternalObjectID()))
                                throw e;
                            else
                            {
                                {
                                    Object[] stateRef = {Tp};
                                    SBUtils.freeAndNil(stateRef);
                                    Tp = (TElDCAsyncState)stateRef[0];
                                }
                            }
                        }

                    }
                    while ((lastStateIndex > j));
                }

                break;
            }
            while ((lastNodeIndex > i));
        }
    }

    public final void loadFromStream(TElStream Stream, TElDCEncoding Encoding)
    {
        TElDCNode node = new TElDCNode();
        try
        {
            node.loadFromStream(Stream, 0, Encoding);
            loadFromNode(node);
        }
        finally
        {
            {
                Object[] nodeRef = {node};
                SBUtils.freeAndNil(nodeRef);
                node = (TElDCNode)nodeRef[0];
            }
        }
    }

    protected final TElDCAsyncState getState(int index)
    {
        return (TElDCAsyncState)(FStates.getItem(index));
    }

    public final void setUserData(byte[] Value)
    {
        FUserData = SBBufferUtils.cloneArray(Value);
    }

    public final TElDCAsyncState getStates(int index)
    {
        return this.getState(index);
    }

    public byte[] getUserData()
    {
        return FUserData;
    }

    public final int getCount()
    {
        return FStates.getCount();
    }

}
