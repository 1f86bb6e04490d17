package com.valtanor.bgallery.gallery;

import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Model proxy. Ensures that JTree component model events are properly reflected
 * in the XML document state.
 *
 */
public class CategoryTreeModel extends DefaultTreeModel {

	private Document document;

	/**
	 * Creates a new instance.
	 * 
	 * @param document
	 *            document model
	 */
	public CategoryTreeModel( Document document ) {
		super( null );
		// The document must be assigned before reload(), which reads it.
		this.document = document;
		this.reload( );
	}

	/**
	 * Sets the document for this model and fires the TreeModelEvent.
	 * 
	 * @param document
	 *            document model
	 */
	public void setDocument( Document document ) {
		this.document = document;
		reload( );
	}

	/**
	 * Left empty, so edits made in the JTree never change the XML elements.
	 */
	@Override
	public void valueForPathChanged( TreePath path, Object newValue ) {
	}

	public void reload( ) {
		DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode( "Gallery" );
		this
				.setRoot( rootNode);
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode)
				rootNode;
		// "//Category" matches categories at any depth, in document order. They are all added
		// directly under the root node, so the tree is flat.
		List categoryElements = document
				.selectNodes( "//Category" );
		for ( Iterator i = categoryElements.iterator( ); i.hasNext( ); ) {
			Element current = (Element) i.next( );
			DefaultMutableTreeNode current_dmtn = new DefaultMutableTreeNode(
					current );
			
			parent.add( current_dmtn );
			
			this
					.loadAlbums( current_dmtn );
		}
		// Fires the structure-changed event after all nodes are built.
		super.reload( );
		
	}

	/**
	 * Load all albums for a category node
	 * 
	 * @param category.
	 */
	public void loadAlbums( DefaultMutableTreeNode category ) {
		Element categoryElement = (Element) category.getUserObject( );
		// This is a relative path, so only the category's own Albums/Album children are loaded.
		List albums = categoryElement.selectNodes( "Albums/Album" );
		for ( Iterator i = albums.iterator( ); i.hasNext( ); ) {
			Element current = (Element) i.next( );
			DefaultMutableTreeNode curDmtn = new DefaultMutableTreeNode(
					current );
			category.add( curDmtn);
		}
	}

	/**
	 * Handles a tree DnD (drag-and-drop) by making a copy of the dragged
	 * element, inserting the element in the desired location, and dispatching
	 * the appropriate notifications to the JTree.
	 * 
	 */
	public TreePath handleDrop( TreePath insertionPath, TreePath endPath,
			boolean isChild ) {
		Element movedElement = (Element) ( (DefaultMutableTreeNode) insertionPath
				.getLastPathComponent( ) ).getUserObject( );
		Object endNodeUserObject = ( (DefaultMutableTreeNode) endPath
				.getLastPathComponent( ) ).getUserObject( );
		Element dropNode = null;
		Element nextElement = null;
		// The root's user object is the String "Gallery", not an Element, so dropping on the root
		// leaves dropNode null.
		if ( endNodeUserObject instanceof Element ) {
			dropNode = (Element) endNodeUserObject;
		}

		TreePath resultPath;
		if ( movedElement.getName( ).equals( "Album" ) ) {
			// An album dropped on the root is rejected and null is returned. A category dropped
			// there goes first.
			if ( dropNode == null ) {
				System.out.println( "invalid drop" );

				return null;
			}
			resultPath = insertAlbum( endPath, dropNode, movedElement, isChild );
		} else {
			resultPath = insertCategory( dropNode, movedElement );
		}
		return resultPath;

	}

	/**
	 * Inserts a new category into the document. The category is inserted after
	 * the category of the specified element, or first if there is none.
	 * 
	 * @param dropNode
	 *            position to insert at
	 * @param movedElement
	 *            new category element
	 */
	private TreePath insertCategory( Element dropNode, Element movedElement ) {
		// A copy is inserted. The dragged original stays in place; this method does not remove it.
		Element newCopy = movedElement
				.createCopy( );
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode( newCopy );
		this
				.loadAlbums( newNode );
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) this
				.getRoot( );
		int insertPosition = 0;
		// Indices below come from Categories/Category siblings, but the tree rows come from
		// //Category. They agree only while every category sits under that one element.
		List categories = this.document
				.getRootElement( ).element( "Categories" ).elements( "Category" );
		if ( dropNode == null ) {
			insertPosition = 0;
		} else if ( dropNode.getName( ).equals( "Album" ) ) {
			// Dropping on an album places the category after the album's own category. For an
			// album in the third category, count = 2, so the position is 3.
			insertPosition = Integer
					.parseInt( dropNode.getParent( ).getParent( ).valueOf(
							"count(preceding-sibling::Category)" ) )
					+ 1;
		} else if ( dropNode.getName( ).equals( "Category" ) ) {
			insertPosition = Integer.parseInt( dropNode.valueOf( "count(preceding-sibling::Category)" ) )
					+ 1;
		}
		// The document list and the root node receive the copy at the same index, keeping the tree
		// order equal to the document order.
		if ( insertPosition >= categories.size( ) ) {
			categories.add( newCopy);
			root.add( newNode );
		} else {
			categories.add( insertPosition, newCopy);
			root.insert( newNode, insertPosition );
		}
		nodesWereInserted( (DefaultMutableTreeNode) this
				.getRoot( ), new int[] { insertPosition } );
		return new TreePath( new Object[] {
				(DefaultMutableTreeNode) this
						.getRoot( ), newNode } );
	}

	/**
	 * Inserts a new album into the document, after the album it was dropped
	 * on, or into the category it was dropped on.
	 * 
	 * @param endPath
	 *            drop path; its second component is the target category node
	 * @param dropNode
	 *            element the album was dropped on
	 * @param albumElement
	 *            album to copy
	 * @param isChild
	 *            when dropped on a category, whether the album goes first
	 *            rather than last
	 * 
	 * @return the path to the album location
	 */
	private TreePath insertAlbum( TreePath endPath, Element dropNode,
			Element albumElement, boolean isChild ) {
		// The second path component is the category node, so endPath must reach at least a
		// category.
		DefaultMutableTreeNode parentNode = (DefaultMutableTreeNode) endPath
				.getPathComponent( 1 );
		Element newCopy = albumElement.createCopy( );
		DefaultMutableTreeNode newNode = new DefaultMutableTreeNode( newCopy );
		if ( dropNode.getName( ).equals( "Album" ) ) {
			// dom4j's elements() list is backed by the element, so adding to it changes the
			// document.
			List albums = dropNode.getParent( ).getParent( ).element( "Albums" )
					.elements( "Album" );
			// Goes right after the target album. Dropping on the first album gives count = 0, so
			// the position is 1.
			int insertPosition = Integer.parseInt( dropNode
					.valueOf( "count(preceding-sibling::Album)" ) ) + 1;
			if ( insertPosition >= albums.size( ) ) {
				albums.add( newCopy);
			} else {
				albums.add( insertPosition, newCopy);
			}
			parentNode.insert( newNode, insertPosition );
			nodesWereInserted( parentNode, new int[] { insertPosition } );
			return new TreePath( new Object[] {
					(DefaultMutableTreeNode) this
							.getRoot( ), parentNode, newNode } );
		} else {
			List albums = dropNode.element( "Albums" ).elements( "Album" );
			// The size before appending equals the index the appended node will have.
			int insertPosition = albums.size( );
			if ( !isChild ) {
				dropNode.element( "Albums" ).add( newCopy);
				parentNode.add( newNode );
			} else {
				insertPosition = 0;
				if ( albums.size( ) == 0 ) {
					albums.add( newCopy);
					parentNode.add( newNode );
				} else {
					albums.add( 0, newCopy);
					parentNode.insert( newNode, 0 );
				}
			}
			nodesWereInserted( parentNode, new int[] { insertPosition } );
			return new TreePath( new Object[] {
					(DefaultMutableTreeNode) this
							.getRoot( ), parentNode, newNode } );
		}
	}

	public void removeNode( Object obj, TreePath lastRemoved ) {
		DefaultMutableTreeNode dmtn = (DefaultMutableTreeNode) obj;
		( (Element) dmtn.getUserObject( ) ).detach( );
		this
				.removeNodeFromParent( dmtn );
	}

	public TreePath addCategory( Element newCategoryElement ) {
		DefaultMutableTreeNode categoryNode = new DefaultMutableTreeNode(
				newCategoryElement );
		// The new category must already be in the document as its last Category. For example, 4
		// categories give tree index 3.
		this
				.insertNodeInto( categoryNode, (DefaultMutableTreeNode) this
						.getRoot( ), Integer
						.parseInt( this.document
								.valueOf( "count(//Category)" ) ) - 1 );
		return new TreePath( new Object[] {
				(Object) this
						.getRoot( ), categoryNode } );
	}

	public TreePath insertAlbumNode( Element categoryElement ) {
		// Assumes the new album was appended as the category's last album. Its tree index is the
		// album count minus one.
		Element newElement = (Element) categoryElement
				.selectSingleNode( "Albums/Album[last()]" );
		DefaultMutableTreeNode albumNode = new DefaultMutableTreeNode(
				newElement );
		// The category's sibling position is used as its row under the root, which relies on the
		// tree order matching the document.
		int count = Integer.parseInt( categoryElement
				.valueOf( "count(preceding-sibling::Category)" ) );
		DefaultMutableTreeNode parentParent = (DefaultMutableTreeNode) ( (DefaultMutableTreeNode) this
				.getRoot( ) ).getChildAt( count );
		this
				.insertNodeInto( albumNode, parentParent, Integer.parseInt( categoryElement
								.valueOf( "count(Albums/Album)" ) ) - 1 );
		return new TreePath( new Object[] {
				(Object) this
						.getRoot( ), parentParent, albumNode } );
	}

	public void deleteNode( DefaultMutableTreeNode dmtn ) {
		( (Element) dmtn.getUserObject( ) ).detach( );
		this
				.removeNodeFromParent( dmtn );
	}
}
