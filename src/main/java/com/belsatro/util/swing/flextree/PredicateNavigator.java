package com.belsatro.util.swing.flextree;

import com.belsatro.util.base.Objects;
import ca.odell.glazedlists.matchers.Matcher;
import ca.odell.glazedlists.impl.matchers.TrueMatcher;

import javax.swing.tree.TreePath;

/**
 * A {@link TreeNavigator}-decorator that filters the delegate using a {@link Matcher}.
 */
public class PredicateNavigator implements TreeNavigator
{
	private final TreeNavigator navigator;
	/**
	 * Defaults to a matcher that accepts every path, so an unfiltered navigator behaves like the
	 * delegate.
	 */
	private Matcher<TreePath> matchPredicate = TrueMatcher.getInstance();
	
	public PredicateNavigator(final TreeNavigator delegate)
	{
		Objects.assertNotNull("delegate", delegate);
		navigator = delegate;
	}

	public PredicateNavigator(final TreeNavigator delegate, final Matcher<TreePath> predicate)
	{
		Objects.assertNotNull("delegate", delegate);
		Objects.assertNotNull("predicate", predicate);
		navigator = delegate;
		matchPredicate = predicate;
	}

	public Matcher<TreePath> getMatchPredicate()
	{
		return matchPredicate;
	}

	public void setMatchPredicate(final Matcher<TreePath> predicate)
	{
		Objects.assertNotNull("predicate", predicate);
		matchPredicate = predicate;
	}

	/**
	 * Skips forward past non-matching paths; returns null when the delegate runs out, when a
	 * wrapping delegate comes back to the first path it gave, or when start is null.
	 */
	public TreePath next(TreePath start)
	{
		// The start path itself is never tested against the predicate; only the paths after it
		// are.
		TreePath first = null;
		if (start != null) 
			do 
			{
				start = navigator.next(start);
				if (null == first)
					first = start;
				else if (first.equals(start))
					return null;
			} while (null != start && !matchPredicate.matches(start));
		return start;
	}

	/**
	 * Mirror of next, walking backwards through the delegate until a matching path or null.
	 */
	public TreePath previous(TreePath start)
	{
		TreePath first = null;
		if (start != null) 
			do 
			{
				start = navigator.previous(start);
				if (null == first)
					first = start;
				else if (first.equals(start))
					return null;
			} while (null != start && !matchPredicate.matches(start));
		return start;
	}
	
}
