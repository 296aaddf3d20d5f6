/*
 * One Iterator class for three sequences, chosen by the constructor used. Kind 0 walks a file tree
 * from a start file. Kind 1 yields each FilteringSequence element whose predicate result equals
 * sendWhen. Kind 2 yields TakeWhileSequence elements until the predicate first fails. The fields
 * current and pending change roles by kind, and state records whether the next element is already
 * known. remove throws UnsupportedOperationException for every kind.
 */
package unnamed;

import java.io.File;
import java.util.ArrayDeque;
import java.util.Iterator;
import java.util.Objects;

/** Iterator over a file tree walk (kind 0), a filtering sequence (kind 1) or a take-while sequence (kind 2). */
public final class FileTreeIterator implements Iterator, MappedMarker {
    public final /* synthetic */ int kind;
    public final ElementSequence source;
    // Source iterator for kinds 1 and 2, current file for kind 0.
    public Object current;
    /**
     * For kinds 1 and 2: -1 means the next element is not yet looked up, 1 means pending holds it,
     * and 0 means the iterator has ended. Kind 0 uses the values 0 to 3 described in hasNext.
     */
    public int state;
    // Next element for kinds 1 and 2, stack of directory nodes for kind 0.
    public Object pending;

    public FileTreeIterator(FilteringSequence source) {
        this.kind = 1;
        this.source = source;
        this.current = source.sequence.iterator();
        this.state = -1;
    }

    public FileTreeIterator(TakeWhileSequence source) {
        this.kind = 2;
        this.source = source;
        this.current = source.sequence.iterator();
        this.state = -1;
    }

    /**
     * A directory root gets a node from createNode, and a plain-file root is pushed wrapped in a
     * OneShotFileSupplier. A root that is neither, such as a missing path, sets state 2, so the
     * walk yields nothing.
     */
    public FileTreeIterator(FileTreeWalk walk) {
        this.kind = 0;
        this.source = walk;
        ArrayDeque stack = new ArrayDeque();
        this.pending = stack;
        File root = (File) walk.start;
        if (root.isDirectory()) {
            stack.push(createNode(root));
        } else if (root.isFile()) {
            stack.push(new OneShotFileSupplier(Objects.requireNonNull(root)));
        } else {
            this.state = 2;
        }
    }

    public void advanceFiltered() {
        final FilteringSequence filtering = (FilteringSequence) source;
        Iterator it = (Iterator) current;
        while (it.hasNext()) {
            Object e = it.next();
            // An element is kept only when the predicate's result equals sendWhen. With sendWhen
            // false, the filter keeps the elements the predicate rejects.
            if (((Boolean) filtering.predicate.invoke(e)).booleanValue() == filtering.sendWhen) {
                this.pending = e;
                this.state = 1;
                return;
            }
        }
        // No match was found before the source ran out. State 0 is final, because later calls
        // advance only from -1.
        this.state = 0;
    }

    public void advanceFilteredNonEmpty() {
        Iterator it = (Iterator) current;
        if (it.hasNext()) {
            Object element = it.next();
            // Unlike the filter, the first element that fails the predicate ends the sequence. It
            // is consumed from the source but never returned, and no later element is read.
            if (((Boolean) ((TakeWhileSequence) source).predicate.invoke(element))) {
                this.state = 1;
                this.pending = element;
                return;
            }
        }
        this.state = 0;
    }

    public DirectoryNode createNode(File ctx) {
        // Direction ordinal 0 gives a top-down node and 1 a bottom-up node; any other ordinal
        // reaches throwNoWhenBranchMatched.
        int ordinal = ((WalkDirection) ((FileTreeWalk) source).direction).ordinal();
        if (ordinal != 0) {
            if (ordinal == 1) {
                return new BottomUpDirectoryNode(Objects.requireNonNull(ctx));
            }
            ThrowHelper.throwNoWhenBranchMatched();
            return null;
        }
        return new TopDownDirectoryNode(Objects.requireNonNull(ctx));
    }

    public boolean advanceToNextFile() {
        // State 3 stays set while the stack is searched. The method always ends by setting state
        // to 1 or 2, unless something inside the loop throws.
        this.state = 3;
        ArrayDeque stack = (ArrayDeque) pending;
        File rootDir;
        while (true) {
            // Each pass asks the top node for its next file, and a node that returns null is
            // popped so its parent is asked next. A returned file is emitted when it is the node's
            // own root, is not a directory, or the stack has reached Integer.MAX_VALUE. Otherwise
            // a node for that subdirectory is pushed and asked on the next pass.
            WalkNode topEntry = (WalkNode) stack.peek();
            if (topEntry == null) {
                rootDir = null;
                break;
            }
            rootDir = topEntry.nextFile();
            if (rootDir == null) {
                stack.pop();
            } else {
                if (rootDir.equals(topEntry.root) || !rootDir.isDirectory() || stack.size() >= Integer.MAX_VALUE) {
                    break;
                }
                stack.push(createNode(rootDir));
            }
        }
        // On success current holds the found file and state is 1; an empty stack ends the walk
        // with state 2.
        if (rootDir != null) {
            this.current = rootDir;
            this.state = 1;
        } else {
            this.state = 2;
        }
        return this.state == 1;
    }

    @Override
    public final boolean hasNext() {
        switch (kind) {
            case 0:
            {
                // State 0 means the next file is not yet looked up, 1 means current holds it, and
                // 2 means the walk is over. State 3 is set only inside advanceToNextFile, so
                // finding it here means an earlier advance did not finish.
                int i = this.state;
                boolean z2;
                if (i != 0) {
                    z2 = true;
                    if (i != 1) {
                        if (i != 2) {
                            InternalLogger.fail("hasNext called when the iterator is in the FAILED state.");
                        }
                        z2 = false;
                    }
                } else {
                    z2 = advanceToNextFile();
                }
                return z2;
            }
            case 1:
                // For kinds 1 and 2, hasNext may look up and buffer the next element but never
                // hands it out, so calling it repeatedly does not skip elements.
                if (this.state == -1) {
                    advanceFiltered();
                }
                return this.state == 1;
            default:
                if (this.state == -1) {
                    advanceFilteredNonEmpty();
                }
                return this.state == 1;
        }
    }

    @Override
    public final Object next() {
        switch (kind) {
            case 0:
            {
                // A file already found by hasNext is returned directly. Otherwise next looks one
                // up itself, unless state 2 says the walk is over. Resetting state to 0 makes the
                // following call search again.
                if (this.state == 1) {
                    this.state = 0;
                    return (File) this.current;
                } else if (this.state != 2 && advanceToNextFile()) {
                    this.state = 0;
                    return (File) this.current;
                } else {
                    ThrowHelper.throwNoSuchElement();
                    return null;
                }
            }
            case 1:
            {
                if (this.state == -1) {
                    advanceFiltered();
                }
                if (this.state != 0) {
                    // Clearing pending drops the iterator's reference to the element it hands out,
                    // and state -1 makes the next call look up a fresh one.
                    Object obj = this.pending;
                    this.pending = null;
                    this.state = -1;
                    return obj;
                }
                ThrowHelper.throwNoSuchElement();
                return null;
            }
            default:
            {
                if (this.state == -1) {
                    advanceFilteredNonEmpty();
                }
                if (this.state != 0) {
                    Object obj2 = this.pending;
                    this.pending = null;
                    this.state = -1;
                    return obj2;
                }
                ThrowHelper.throwNoSuchElement();
                return null;
            }
        }
    }

    @Override
    public final void remove() {
        switch (kind) {
            case 0:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            case 1:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
            default:
                throw new UnsupportedOperationException("Operation is not supported for read-only collection");
        }
    }
}
